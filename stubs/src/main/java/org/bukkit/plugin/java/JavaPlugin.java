// Stand-in for the Minecraft server (Bukkit API): a plug-in with its data folder, config.yml, logger and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private String name;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;

  /** Called by the server once, with the plug-in's plugin.yml. */
  @SuppressWarnings("unchecked")
  public final void init(Server running, Map<String, Object> description) {
    server = running;
    name = (String) description.get("name");
    dataFolder = new File(new File(running.getWorldContainer(), "plugins"), name);
    logger = running.createLogger(name);
    Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
    commands.keySet().forEach(command -> running.registerCommand(new PluginCommand(command)));
  }

  @Override public void onEnable() {}
  @Override public void onDisable() {}
  @Override public String getName() { return name; }
  @Override public Server getServer() { return server; }
  @Override public Logger getLogger() { return logger; }
  public File getDataFolder() { return dataFolder; }
  public PluginCommand getCommand(String command) { return server.getPluginCommand(command); }

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  /**
   * Unlike Bukkit, the jar's config.yml is not attached as defaults, so keys missing from the file
   * read as null or as the getter's default.
   */
  public void reloadConfig() { config = FileConfiguration.load(new File(dataFolder, "config.yml")); }

  /** Copies the jar's config.yml to the data folder, unless one is there. */
  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) return;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      // Bukkit throws IllegalArgumentException here instead.
      if (in == null) throw new IOException("config.yml not found in " + name);
      Files.createDirectories(dataFolder.toPath());
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
