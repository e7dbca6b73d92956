// Stand-in for the Minecraft server (Bukkit API): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {}
