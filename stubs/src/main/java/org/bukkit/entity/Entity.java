// Stand-in for the Minecraft server (Bukkit API): anything that stands somewhere in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
  Location getLocation();
}
