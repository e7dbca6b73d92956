// Stand-in for the Minecraft server (Bukkit API): a world that keeps its placed blocks and dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {
  private final Server server;
  private final String name;
  private final Map<String, Material> blocks = new ConcurrentHashMap<>();
  private final Map<String, List<ItemStack>> drops = new ConcurrentHashMap<>();

  public World(Server server, String name) {
    this.server = server;
    this.name = name;
  }

  public String getName() { return name; }
  public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

  public Material getTypeAt(int x, int y, int z) { return blocks.getOrDefault(x + " " + y + " " + z, Material.AIR); }

  public void setTypeAt(int x, int y, int z, Material type) {
    if (type == Material.AIR) blocks.remove(x + " " + y + " " + z);
    else blocks.put(x + " " + y + " " + z, type);
  }

  public void spawnParticle(Particle particle, Location location, int count,
                            double offsetX, double offsetY, double offsetZ, double extra) {
    // Location, offsets and extra are ignored here, unlike Bukkit, which spawns the particles at
    // that location with them.
    server.particle(this, particle, count);
  }

  public void dropItemNaturally(Location location, ItemStack item) {
    String at = location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    // Bukkit returns the dropped Item entity; this stub returns nothing.
    drops.computeIfAbsent(at, k -> new ArrayList<>()).add(item.clone());
    server.print("[" + name + "] dropped at " + at + ": " + item);
  }

  /** Takes the items dropped at that block. */
  public List<ItemStack> takeDrops(int x, int y, int z) {
    List<ItemStack> taken = drops.remove(x + " " + y + " " + z);
    return taken == null ? List.of() : taken;
  }
}
