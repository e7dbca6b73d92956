// Stand-in for the Minecraft server (Bukkit API): a key such as machinawards:tier.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
  public NamespacedKey(Plugin plugin, String key) {
    this(plugin.getName().toLowerCase(Locale.ROOT), key);
  }

  /** "namespace:key" to its key. */
  public static NamespacedKey fromString(String text) {
    int colon = text.indexOf(':');
    return new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
  }

  @Override public String toString() { return namespace + ":" + key; }
}
