// Stand-in for the Minecraft server (Bukkit API): a plug-in the server runs.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
  String getName();
  Server getServer();
  Logger getLogger();
  void onEnable();
  void onDisable();
}
