// Stand-in for the Minecraft server (Bukkit API): the static door to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
  private static Server server;

  private Bukkit() {}

  public static void setServer(Server running) { server = running; }
  public static World getWorld(String name) { return server.getWorld(name); }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static Player getPlayer(String name) { return server.getPlayer(name); }
  public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
  public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
  public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

  public static Inventory createInventory(InventoryHolder owner, int size, String title) {
    // The owner is dropped here, unlike Bukkit, where the new inventory's holder is that owner.
    return new Inventory(size, title);
  }
}
