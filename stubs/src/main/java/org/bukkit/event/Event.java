// Stand-in for the Minecraft server (Bukkit API): an event the server fires to the listeners; it can be cancelled.
package org.bukkit.event;

public abstract class Event {
  private boolean cancelled;

  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
