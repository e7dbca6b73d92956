// Stand-in for the Minecraft server (Bukkit API): a player says a line in chat; not cancelled, it reaches every player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event {
  private final Player player;
  private final String message;

  public AsyncPlayerChatEvent(Player player, String message) {
    this.player = player;
    this.message = message;
  }

  public Player getPlayer() { return player; }
  public String getMessage() { return message; }
}
