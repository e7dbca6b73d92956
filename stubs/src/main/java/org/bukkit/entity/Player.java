// Stand-in for the Minecraft server (Bukkit API): an online player; what the player receives is printed.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, CommandSender, OfflinePlayer {
  private final Server server;
  private final String name;
  private final UUID id;
  private final boolean op;
  private final PlayerInventory inventory;
  private final Spigot spigot = new Spigot();
  private Location location;
  private Inventory openInventory;

  public Player(Server server, String name, UUID id, boolean op, Location location) {
    this.server = server;
    this.name = name;
    this.id = id;
    this.op = op;
    this.location = location;
    this.inventory = new PlayerInventory(name);
  }

  @Override public UUID getUniqueId() { return id; }
  @Override public String getName() { return name; }
  /**
   * Always true here, unlike Bukkit, which gives false for a player on first join.
   */
  @Override public boolean hasPlayedBefore() { return true; }
  public boolean isOnline() { return true; }

  /** An op holds every permission, others none. */
  @Override public boolean hasPermission(String permission) { return op; }

  @Override public Location getLocation() { return location.clone(); }
  public void setLocation(Location location) { this.location = location.clone(); }
  public World getWorld() { return location.getWorld(); }
  public PlayerInventory getInventory() { return inventory; }
  /**
   * Null when nothing is open here, unlike Bukkit, which returns an InventoryView showing the
   * player's own crafting view then.
   */
  public Inventory getOpenInventory() { return openInventory; }

  @Override public void sendMessage(String message) { receive(message); }

  public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    receive("title: " + title + " / " + subtitle);
  }

  /**
   * Location, volume and pitch are ignored; only the sound is printed.
   */
  public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound: " + sound); }
  public void playSound(Location at, String sound, float volume, float pitch) { receive("sound: " + sound); }

  public void openInventory(Inventory opened) {
    openInventory = opened;
    receive("opens " + opened);
  }

  public void closeInventory() {
    if (openInventory != null) receive("closes \"" + openInventory.getTitle() + "\"");
    openInventory = null;
  }

  public Spigot spigot() { return spigot; }

  public class Spigot {
    public void sendMessage(ChatMessageType position, BaseComponent... components) {
      String text = BaseComponent.toLegacyText(components);
      receive(position == ChatMessageType.ACTION_BAR ? "action bar: " + text : text);
    }
  }

  private void receive(String text) {
    server.print("[" + name + "] " + ChatColor.stripColor(text));
  }
}
