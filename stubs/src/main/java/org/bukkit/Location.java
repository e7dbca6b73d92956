// Stand-in for the Minecraft server (Bukkit API): a point in a world.
package org.bukkit;

/**
 * Unlike Bukkit's Location, this stub keeps no yaw or pitch.
 */
public class Location implements Cloneable {
  private final World world;
  private double x;
  private double y;
  private double z;

  public Location(World world, double x, double y, double z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public World getWorld() { return world; }
  public int getBlockX() { return (int) Math.floor(x); }
  public int getBlockY() { return (int) Math.floor(y); }
  public int getBlockZ() { return (int) Math.floor(z); }

  public Location add(double dx, double dy, double dz) {
    x += dx;
    y += dy;
    z += dz;
    return this;
  }

  /**
   * This stub ignores the worlds; Bukkit throws when the locations are in different worlds.
   */
  public double distance(Location other) {
    return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
  }

  @Override public Location clone() { return new Location(world, x, y, z); }

  @Override public String toString() { return getBlockX() + " " + getBlockY() + " " + getBlockZ(); }
}
