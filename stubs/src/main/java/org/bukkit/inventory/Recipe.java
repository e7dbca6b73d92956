// Stand-in for the Minecraft server (Bukkit API): a crafting recipe, by key, and what it makes.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Recipe {
  NamespacedKey getKey();
  ItemStack getResult();
}
