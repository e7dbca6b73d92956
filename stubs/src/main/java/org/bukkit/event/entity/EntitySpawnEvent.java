// Stand-in for the Minecraft server (Bukkit API): an entity such as a mob spawns.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntitySpawnEvent extends Event {
  private final Entity entity;

  public EntitySpawnEvent(Entity entity) { this.entity = entity; }

  public Location getLocation() { return entity.getLocation(); }
}
