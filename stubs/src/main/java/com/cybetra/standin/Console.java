// Stand-in for the Minecraft server: the console that starts the server with the plug-in (Vault first, unless
// told not to) and turns each line into the command or event a real server gets, printing what players receive.
package com.cybetra.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Console {
  private final Server server;
  private final List<String> output = Collections.synchronizedList(new ArrayList<>());
  private final List<String> log = Collections.synchronizedList(new ArrayList<>());
  private final CommandSender consoleSender;

  /** Starts a server in folder with the plug-in that pluginLoader holds; echo prints its output as it comes. */
  public Console(File folder, ClassLoader pluginLoader, boolean withVault, boolean echo) throws Exception {
    server = new Server(folder, text -> {
      output.addAll(List.of(text.split("\n")));
      if (echo) System.out.println(text);
    }, line -> {
      log.add(line);
      if (echo) System.err.println(line);
    });
    consoleSender = new CommandSender() {
      @Override public void sendMessage(String message) { server.print("[console] " + ChatColor.stripColor(message)); }
      @Override public boolean hasPermission(String permission) { return true; }
      @Override public String getName() { return "CONSOLE"; }
    };
    server.callSync(() -> {
      if (withVault) {
        Vault vault = new Vault();
        vault.init(server, Map.of("name", "Vault"));
        server.getPluginManager().enablePlugin(vault);
      }
      server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(pluginLoader));
      return null;
    });
  }

  /** java -jar minecraft-standin-1.0.0-server.jar PLUGIN.jar [--no-vault], then one line an action. */
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: java -jar minecraft-standin-1.0.0-server.jar PLUGIN.jar [--no-vault]");
      System.exit(2);
    }
    URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
        Console.class.getClassLoader());
    Console console = new Console(new File("."), loader, !Arrays.asList(args).contains("--no-vault"), true);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
      console.run(line);
    }
    console.stop();
  }

  /** Carries out one console line; returns what it printed. */
  public List<String> run(String line) throws Exception {
    return perform(() -> act(line));
  }

  /** Runs the action on the server's main thread; returns what it printed. */
  public List<String> perform(Runnable action) throws Exception {
    int start = output.size();
    server.callSync(() -> {
      try {
        action.run();
      } catch (RuntimeException e) {
        server.print("error: " + e);
      }
      server.flushParticles();
      return null;
    });
    synchronized (output) {
      return new ArrayList<>(output.subList(start, output.size()));
    }
  }

  /** The log lines so far. */
  public List<String> log() {
    synchronized (log) {
      return new ArrayList<>(log);
    }
  }

  /** Disables the plug-ins and ends the server. */
  public void stop() throws Exception {
    server.callSync(() -> {
      server.getPluginManager().disablePlugins();
      return null;
    });
    server.shutdown();
  }

  private void act(String line) {
    String[] words = line.strip().split(" +");
    World world = server.getWorld("world");
    switch (words[0]) {
      case "" -> { }
      case "join" -> {
        server.join(words[1], words.length > 2 && words[2].equals("op"));
        server.print(words[1] + " joined the game");
      }
      case "console" -> command(consoleSender, line.strip().substring("console".length()).strip());
      case "explode" -> explode(world, words);
      case "ignite" -> {
        Block block = block(world, words, 1);
        result("ignite", call(new BlockIgniteEvent(block)), "fire at " + block.getLocation());
      }
      case "spawn" -> {
        Location at = block(world, words, 2).getLocation();
        Entity mob = at::clone;
        result("spawn", call(new EntitySpawnEvent(mob)), words[1] + " spawned at " + at);
      }
      case "money" -> money(words[1], Double.parseDouble(words[2]));
      case "inventory" -> server.print(player(words[1]).getInventory().toString());
      default -> act(player(words[0]), words, line.stripLeading().substring(words[0].length() + 1));
    }
  }

  private void act(Player player, String[] words, String rest) {
    World world = player.getWorld();
    if (words[1].startsWith("/")) {
      command(player, rest.strip());
      return;
    }
    switch (words[1]) {
      case "tab" -> tab(player, rest.substring("tab".length()).stripLeading());
      case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
      case "place" -> place(player, block(words.length > 5 ? server.loadWorld(words[5]) : world, words, 2));
      case "break" -> {
        Block block = block(world, words, 2);
        Material type = block.getType();
        BlockBreakEvent event = call(new BlockBreakEvent(block, player));
        if (!event.isCancelled()) block.setType(Material.AIR);
        result("break", event, type + " broken at " + block.getLocation());
      }
      case "rightclick" -> {
        Block block = block(world, words, 2);
        result("rightclick", call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block)),
            block.getType() + " used at " + block.getLocation());
      }
      case "move" -> travel("move", new PlayerMoveEvent(player, player.getLocation(),
          block(words.length > 5 ? server.loadWorld(words[5]) : world, words, 2).getLocation()));
      case "teleport" -> travel("teleport",
          new PlayerTeleportEvent(player, player.getLocation(), block(world, words, 2).getLocation()));
      case "click" -> click(player, Integer.parseInt(words[2]));
      case "chat" -> {
        String message = rest.substring("chat".length()).strip();
        // Fired here on the main thread, while a real server fires a player's AsyncPlayerChatEvent
        // from a separate thread.
        AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(player, message));
        if (!event.isCancelled()) server.broadcastMessage("<" + player.getName() + "> " + message);
        result("chat", event, "sent to every player");
      }
      case "attack" -> {
        Player victim = player(words[2]);
        // The printed damage is a fixed 1.0, while a real hit's damage depends on the weapon and
        // effects.
        result("attack", call(new EntityDamageByEntityEvent(player, victim)), "1.0 damage done to " + victim.getName());
      }
      case "craft" -> craft(player, words[2]);
      case "pickup" -> {
        List<ItemStack> items = world.takeDrops(number(words, 2), number(words, 3), number(words, 4));
        items.forEach(item -> player.getInventory().addItem(item));
        server.print("pickup: " + player.getName() + " picks up " + (items.isEmpty() ? "nothing" : items));
      }
      default -> server.print("unknown action: " + words[1]);
    }
  }

  private void command(CommandSender sender, String text) {
    String[] words = text.substring(1).split(" +");
    PluginCommand command = server.getPluginCommand(words[0]);
    if (command == null) {
      sender.sendMessage("Unknown command. Type \"/help\" for help.");
      return;
    }
    command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
  }

  /** Completes the last word; "/ward" and "/ward " complete the first argument. */
  private void tab(Player player, String text) {
    String[] words = text.substring(1).split(" ", -1);
    String[] args = words.length == 1 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
    PluginCommand command = server.getPluginCommand(words[0]);
    List<String> completions = command == null ? List.of() : command.tabComplete(player, words[0], args);
    server.print("[" + player.getName() + "] tab: " + String.join(", ", completions));
  }

  private void place(Player player, Block block) {
    ItemStack hand = player.getInventory().getItemInMainHand();
    if (hand == null) {
      server.print("place: nothing in hand");
      return;
    }
    // The event is fired before the block changes, while a real server places the block first and
    // puts it back when the event is cancelled.
    BlockPlaceEvent event = call(new BlockPlaceEvent(block, player, hand));
    if (!event.isCancelled()) {
      block.setType(hand.getType());
      hand.setAmount(hand.getAmount() - 1);
      if (hand.getAmount() == 0) player.getInventory().setItem(player.getInventory().getHeldItemSlot(), null);
    }
    result("place", event, hand.getType() + " placed at " + block.getLocation() + " in " + block.getWorld().getName());
  }

  private void travel(String action, PlayerMoveEvent event) {
    call(event);
    if (!event.isCancelled()) event.getPlayer().setLocation(event.getTo());
    result(action, event, event.getPlayer().getName() + " at " + event.getTo() + " in " + event.getTo().getWorld().getName());
  }

  private void click(Player player, int slot) {
    if (player.getOpenInventory() == null || slot < 0 || slot >= player.getOpenInventory().getSize()) {
      server.print("click: no such slot open");
      return;
    }
    result("click", call(new InventoryClickEvent(player, player.getOpenInventory(), slot)), "slot " + slot);
  }

  /** Names the blocks within 2 blocks of the explosion; those left in its list are destroyed. */
  private void explode(World world, String[] words) {
    Block center = block(world, words, 1);
    List<Block> blocks = new ArrayList<>();
    // Takes every non-air block in a fixed 5×5×5 cube, while a real explosion's block list depends
    // on its power and on each block's blast resistance.
    for (int dx = -2; dx <= 2; dx++) {
      for (int dy = -2; dy <= 2; dy++) {
        for (int dz = -2; dz <= 2; dz++) {
          Block block = world.getBlockAt(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
          if (block.getType() != Material.AIR) blocks.add(block);
        }
      }
    }
    EntityExplodeEvent event = call(new EntityExplodeEvent(center.getLocation(), blocks));
    if (!event.isCancelled()) event.blockList().forEach(block -> block.setType(Material.AIR));
    result("explode", event, event.blockList().size() + " blocks destroyed");
  }

  private void craft(Player player, String key) {
    Recipe recipe = server.getRecipe(NamespacedKey.fromString(key));
    if (recipe == null) {
      server.print("craft: no recipe " + key);
      return;
    }
    // Gives the result without checking for or using up any ingredients, unlike crafting on a real
    // server.
    player.getInventory().addItem(recipe.getResult());
    server.print("craft: " + player.getName() + " takes " + recipe.getResult());
  }

  private void money(String name, double amount) {
    RegisteredServiceProvider<Economy> economy = server.getServicesManager().getRegistration(Economy.class);
    if (economy == null) {
      server.print("money: Vault is not running");
      return;
    }
    ((Vault) economy.getProvider()).setBalance(server.getOfflinePlayer(name).getUniqueId(), amount);
    server.print("money: " + name + " has " + amount);
  }

  private void result(String action, Event event, String change) {
    server.print(action + ": " + (event.isCancelled() ? "cancelled" : "went through (" + change + ")"));
  }

  private <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }

  private Player player(String name) {
    Player player = server.getPlayer(name);
    if (player == null) throw new IllegalArgumentException("no player " + name);
    return player;
  }

  private Block block(World world, String[] words, int from) {
    return world.getBlockAt(number(words, from), number(words, from + 1), number(words, from + 2));
  }

  private int number(String[] words, int index) { return Integer.parseInt(words[index]); }
}
