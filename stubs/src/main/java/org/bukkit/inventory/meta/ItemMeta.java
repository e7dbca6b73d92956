// Stand-in for the Minecraft server (Bukkit API): an item's display name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
  private String displayName;
  private List<String> lore;
  private PersistentDataContainer data = new PersistentDataContainer();

  public String getDisplayName() { return displayName; }
  public void setDisplayName(String name) { displayName = name; }
  public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
  public PersistentDataContainer getPersistentDataContainer() { return data; }

  @Override public ItemMeta clone() {
    ItemMeta copy = new ItemMeta();
    copy.displayName = displayName;
    copy.setLore(lore);
    copy.data = data.copy();
    return copy;
  }

  @Override public boolean equals(Object other) {
    return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName)
        && Objects.equals(lore, meta.lore) && data.equals(meta.data);
  }

  @Override public int hashCode() { return Objects.hash(displayName, lore, data); }

  /** The name, each lore line after a bar, then the persistent data. */
  @Override public String toString() {
    // This stub strips colour codes and joins name, lore and data on one line; Bukkit's meta
    // string lists its serialized fields instead.
    StringBuilder text = new StringBuilder(displayName == null ? "" : ChatColor.stripColor(displayName));
    if (lore != null) lore.forEach(line -> text.append(" | ").append(ChatColor.stripColor(line)));
    return text.append(data.isEmpty() ? "" : " " + data).toString();
  }
}
