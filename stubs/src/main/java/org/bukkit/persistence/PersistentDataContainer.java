// Stand-in for the Minecraft server (Bukkit API): values kept on an item under namespaced keys.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
  private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

  public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

  public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
    Object value = values.get(key);
    // A value of another class gives null in this stub; Bukkit throws IllegalArgumentException on
    // a mismatched stored tag.
    return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
  }

  public boolean isEmpty() { return values.isEmpty(); }

  public PersistentDataContainer copy() {
    PersistentDataContainer copy = new PersistentDataContainer();
    copy.values.putAll(values);
    return copy;
  }

  @Override public boolean equals(Object other) {
    return other instanceof PersistentDataContainer container && values.equals(container.values);
  }

  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
