// Stand-in for the Minecraft server (Bukkit API): worlds, players, commands, recipes, services, the scheduler,
// and the output of what players receive.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
  private static final long TICK_MILLIS = 50;

  private final File folder;
  private final Consumer<String> out;
  private final Consumer<String> log;
  private final PluginManager pluginManager = new PluginManager(this);
  private final ServicesManager servicesManager = new ServicesManager();
  private final Map<String, World> worlds = new ConcurrentHashMap<>();
  private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
  private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
  private final Map<NamespacedKey, Recipe> recipes = new ConcurrentHashMap<>();
  private final Map<String, Map<Particle, Integer>> particles = new TreeMap<>();
  private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
  private final ScheduledExecutorService asyncThreads = Executors.newScheduledThreadPool(2);

  /** A server working in folder, printing what players receive to out and log lines to log. */
  public Server(File folder, Consumer<String> out, Consumer<String> log) {
    this.folder = folder;
    this.out = out;
    this.log = log;
    Bukkit.setServer(this);
    loadWorld("world");
  }

  public File getWorldContainer() { return folder; }
  public PluginManager getPluginManager() { return pluginManager; }
  public ServicesManager getServicesManager() { return servicesManager; }

  // ===== Worlds =====
  public World getWorld(String name) { return worlds.get(name); }
  public World loadWorld(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }

  // ===== Players =====
  /** A player joins at 0 64 0 in "world", carrying a stack of bricks to build with; an op holds every permission. */
  public Player join(String name, boolean op) {
    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    Player player = new Player(this, name, id, op, new Location(getWorld("world"), 0, 64, 0));
    // Each joining player gets 64 bricks here, while a real server gives a new player an empty
    // inventory.
    player.getInventory().addItem(new ItemStack(Material.BRICKS, 64));
    players.put(name.toLowerCase(), player);
    return player;
  }

  /**
   * Only an exact, case-insensitive name matches here. In Bukkit, getPlayer(String) also accepts
   * the start of an online player's name.
   */
  public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

  public Player getPlayer(UUID id) {
    return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
  }

  public OfflinePlayer getOfflinePlayer(UUID id) {
    Player player = getPlayer(id);
    return player != null ? player : new NeverJoined(id, null);
  }

  public OfflinePlayer getOfflinePlayer(String name) {
    Player player = getPlayer(name);
    UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    return player != null ? player : new NeverJoined(id, name);
  }

  public Collection<Player> getOnlinePlayers() {
    synchronized (players) {
      return new ArrayList<>(players.values());
    }
  }

  public int broadcastMessage(String message) {
    Collection<Player> online = getOnlinePlayers();
    online.forEach(player -> player.sendMessage(message));
    return online.size();
  }

  private record NeverJoined(UUID getUniqueId, String getName) implements OfflinePlayer {
    /**
     * Every player who is not online counts as never joined here, while a real server answers true
     * for anyone whose player data it has stored.
     */
    @Override public boolean hasPlayedBefore() { return false; }
  }

  // ===== Commands and recipes =====
  public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
  public void registerCommand(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }
  public boolean addRecipe(Recipe recipe) { return recipes.putIfAbsent(recipe.getKey(), recipe) == null; }
  public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
  public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }

  // ===== Output =====
  public void print(String text) { out.accept(text); }

  /** Every player in the world sees the particles; they are counted and printed once the action ends. */
  public synchronized void particle(World world, Particle particle, int count) {
    for (Player player : getOnlinePlayers()) {
      // Counted for every player in the same world, while a real server sends particles only to
      // players within range.
      if (player.getWorld() == world) {
        particles.computeIfAbsent(player.getName(), n -> new TreeMap<>()).merge(particle, count, Integer::sum);
      }
    }
  }

  public synchronized void flushParticles() {
    particles.forEach((name, seen) -> {
      List<String> counts = new ArrayList<>();
      seen.forEach((particle, count) -> counts.add(particle + " x" + count));
      print("[" + name + "] particles: " + String.join(", ", counts));
    });
    particles.clear();
  }

  /** A plug-in's logger: "[LEVEL] [name] message" lines. */
  public Logger createLogger(String name) {
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override public void publish(LogRecord record) {
        String text = "[" + record.getLevel() + "] [" + name + "] " + record.getMessage();
        log.accept(record.getThrown() == null ? text : text + ": " + record.getThrown());
      }
      @Override public void flush() {}
      @Override public void close() {}
    });
    return logger;
  }

  // ===== Scheduler: the main thread runs console actions and sync tasks; a tick is 50 ms =====
  public void schedule(Runnable task, long delayTicks, long periodTicks, boolean async) {
    ScheduledExecutorService on = async ? asyncThreads : mainThread;
    if (periodTicks > 0) {
      on.scheduleAtFixedRate(task, delayTicks * TICK_MILLIS, periodTicks * TICK_MILLIS, TimeUnit.MILLISECONDS);
    } else {
      on.schedule(task, delayTicks * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }
  }

  /** Runs the action on the main thread and waits for it. */
  public <T> T callSync(Callable<T> action) throws Exception {
    try {
      return mainThread.submit(action).get();
    } catch (ExecutionException e) {
      throw e.getCause() instanceof Exception cause ? cause : e;
    }
  }

  public void shutdown() {
    mainThread.shutdownNow();
    asyncThreads.shutdownNow();
  }
}
