// Stand-in for the Minecraft server (Bukkit API): a task a plug-in hands to the server's scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
  public void runTaskLater(Plugin plugin, long delay) {
    plugin.getServer().schedule(this, delay, 0, false);
  }

  public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
    plugin.getServer().schedule(this, delay, period, true);
  }
}
