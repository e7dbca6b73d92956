package com.cybetra.wards.commands;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.Ward;
import com.cybetra.wards.gui.ShopMenu;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Main command handler for the ward system.
 * 
 * <p>Handles all ward-related commands including:</p>
 * <ul>
 *   <li>/ward help - Show help information</li>
 *   <li>/ward reload - Reload plugin configuration (admin only)</li>
 *   <li>/ward shop - Open the ward shop GUI</li>
 *   <li>/ward list - List player's wards</li>
 *   <li>/ward addmember &lt;player&gt; - Add a member to the player's ward</li>
 *   <li>/ward removemember &lt;player&gt; - Remove a member from the player's ward</li>
 * </ul>
 * 
 * <p>Implements tab completion for better user experience and proper
 * permission checking for all commands.</p>
 */
public class WardCommand implements CommandExecutor, TabCompleter {
    /**
     * Both menus read wards and tiers through this plugin instance, so a reload is seen by the
     * next command.
     */
    private final MachinaWards plugin;
    
    /**
     * Creates a new WardCommand instance.
     * 
     * @param plugin The main plugin instance
     */
    public WardCommand(MachinaWards plugin) { this.plugin = plugin; }
    
    /**
     * Handles command execution.
     * 
     * <p>Processes different subcommands and provides appropriate responses:</p>
     * <ul>
     *   <li>No arguments: Shows help</li>
     *   <li>help: Shows detailed help information</li>
     *   <li>reload: Reloads plugin configuration (admin only)</li>
     *   <li>shop: Opens the ward shop GUI (player only)</li>
     *   <li>list: Lists player's wards (player only)</li>
     *   <li>addmember / removemember: Manages ward members (player only)</li>
     * </ul>
     * 
     * @param sender The command sender (player or console)
     * @param command The command being executed
     * @param label The command label used
     * @param args Command arguments
     * @return Always returns true as we handle all command executions
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /ward shows the same help as /ward help instead of an error.
        if (args.length == 0) {
            showHelp(sender);
            return true;
        }
        
        // Subcommands are matched case-insensitively, so /ward SHOP opens the shop.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "help":
                showHelp(sender);
                break;
            case "reload":
                handleReload(sender);
                break;
            case "shop":
                handleShop(sender);
                break;
            case "list":
                handleList(sender);
                break;
            case "addmember":
                handleAddMember(sender, args);
                break;
            case "removemember":
                handleRemoveMember(sender, args);
                break;
            default:
                sender.sendMessage("§cUnknown subcommand. Use /ward help for usage.");
                break;
        }
        // Always true, so Bukkit never prints the usage text from plugin.yml; each handler sends
        // its own error messages.
        return true;
    }
    
    /**
     * Shows help information.
     * 
     * <p>Displays available commands and their descriptions to the player.</p>
     * 
     * @param sender The command sender
     */
    private void showHelp(CommandSender sender) {
        sender.sendMessage("§6=== MachinaWards Help ===");
        sender.sendMessage("§e/ward help §7- Show this help message");
        
        // The reload line is listed only for senders who pass the same wards.admin check that
        // handleReload enforces.
        if (sender.hasPermission("wards.admin")) {
            sender.sendMessage("§e/ward reload §7- Reload plugin configuration");
        }
        
        sender.sendMessage("§e/ward shop §7- Open the ward shop");
        sender.sendMessage("§e/ward list §7- List your wards");
        sender.sendMessage("§e/ward addmember <player> §7- Add a member to your ward");
        sender.sendMessage("§e/ward removemember <player> §7- Remove a member from your ward");
        sender.sendMessage("");
        sender.sendMessage("§7Place a ward block to create protection zones.");
        sender.sendMessage("§7Right-click ward blocks to manage them.");
    }
    
    /**
     * Handles the reload subcommand.
     * 
     * <p>Reloads the plugin configuration and tier definitions.</p>
     * 
     * @param sender The command sender
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("wards.admin")) { 
            sender.sendMessage("§cYou don't have permission to use this command."); 
            return; 
        }
        
        // Any exception from the reload is caught, reported to the sender and logged, so a bad
        // config never escapes the command.
        try {
            // The config is reloaded from disk first, so anything loadTiers reads through
            // getConfig sees the new file.
            plugin.reloadConfig();
            plugin.loadTiers();
            sender.sendMessage("§aConfiguration reloaded successfully!");
        } catch (Exception e) {
            sender.sendMessage("§cFailed to reload configuration: " + e.getMessage());
            plugin.getLogger().severe("Failed to reload configuration: " + e.getMessage());
        }
    }
    
    /**
     * Handles the shop subcommand.
     * 
     * <p>Opens the ward shop GUI for the player.</p>
     * 
     * @param sender The command sender
     */
    private void handleShop(CommandSender sender) {
        if (!(sender instanceof Player player)) { 
            sender.sendMessage("§cThis command can only be used by players."); 
            return; 
        }
        
        // A fresh menu is built on every open, so tier changes after a reload show up the next
        // time the shop is opened.
        ShopMenu shopMenu = new ShopMenu(plugin);
        shopMenu.open(player);
    }
    
    /**
     * Handles the list subcommand.
     * 
     * <p>Lists all wards owned by the player.</p>
     * 
     * @param sender The command sender
     */
    private void handleList(CommandSender sender) {
        if (!(sender instanceof Player player)) { 
            sender.sendMessage("§cThis command can only be used by players."); 
            return; 
        }
        
        // Get player's wards
        List<Ward> ownedWards = new ArrayList<>();
        // Ownership is matched by UUID, so wards stay listed after an owner renames.
        for (Ward ward : plugin.manager().all()) {
            if (ward.owner().equals(player.getUniqueId())) {
                ownedWards.add(ward);
            }
        }
        
        // With no wards the method returns here, so the count/limit line appears only when at
        // least one ward is listed.
        if (ownedWards.isEmpty()) {
            sender.sendMessage("§7You don't own any wards.");
            return;
        }
        
        sender.sendMessage("§6=== Your Wards ===");
        for (Ward ward : ownedWards) {
            String status = ward.notifyEnabled() ? "§aON" : "§cOFF";
            // For a ward at block 10, 64, -3, the coordinates read "10,64,-3".
            sender.sendMessage(String.format("§e%s §7- %s, %s, %s (Alerts: %s)", 
                ward.tier(), 
                ward.world(), 
                ward.bx() + "," + ward.by() + "," + ward.bz(),
                ward.radius() + " radius",
                status
            ));
        }
        
        // The limit comes from the manager, while the count is only the wards listed above.
        int limit = plugin.manager().getLimit(player);
        int count = ownedWards.size();
        sender.sendMessage(String.format("§7Wards: %d/%d", count, limit));
    }
    
    /**
     * Handles the addmember subcommand.
     * 
     * <p>Adds a player as a member of the player's ward.</p>
     * 
     * @param sender The command sender
     * @param args Command arguments
     */
    private void handleAddMember(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) { 
            sender.sendMessage("§cThis command can only be used by players."); 
            return; 
        }
        
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /ward addmember <player>");
            return;
        }
        
        Player player = (Player) sender;
        String targetName = args[1];
        // Only online players resolve here, and Bukkit may match on a name prefix. Later messages
        // therefore use target.getName(), not the typed name.
        Player target = Bukkit.getPlayer(targetName);
        
        if (target == null) {
            sender.sendMessage("§cPlayer not found: " + targetName);
            return;
        }
        
        // Find player's ward, the one they stand in if any
        Ward playerWard = null;
        // Picks the owned ward the sender stands in. If they stand in none, the last owned ward in
        // all() order is used. Example: owning A and B while standing in A selects A.
        for (Ward ward : plugin.manager().all()) {
            if (ward.owner().equals(player.getUniqueId())) {
                playerWard = ward;
                if (plugin.manager().contains(ward, player.getLocation())) break;
            }
        }
        
        if (playerWard == null) {
            sender.sendMessage("§cYou don't own any wards.");
            return;
        }
        
        // Check if target is already a member
        if (playerWard.hasMember(target.getUniqueId())) {
            sender.sendMessage("§c" + target.getName() + " is already a member of your ward.");
            return;
        }
        
        // Add member
        plugin.manager().addMember(playerWard.id(), target.getUniqueId());
        sender.sendMessage("§aAdded " + target.getName() + " as a member of your ward.");
        // The target is online here because it came from Bukkit.getPlayer.
        target.sendMessage("§aYou have been added as a member of " + player.getName() + "'s ward.");
    }
    
    /**
     * Handles the removemember subcommand.
     * 
     * <p>Removes a player from the player's ward membership.</p>
     * 
     * @param sender The command sender
     * @param args Command arguments
     */
    private void handleRemoveMember(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) { 
            sender.sendMessage("§cThis command can only be used by players."); 
            return; 
        }
        
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /ward removemember <player>");
            return;
        }
        
        Player player = (Player) sender;
        String targetName = args[1];
        // The lookup is by offline player, so members who are not online can still be removed.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        
        if (target == null) {
            sender.sendMessage("§cPlayer not found: " + targetName);
            return;
        }
        
        // Find player's ward, the one the target is a member of if any
        Ward playerWard = null;
        // Prefers the owned ward that lists the target as a member. Otherwise the last owned ward
        // is kept and the membership check below rejects it.
        for (Ward ward : plugin.manager().all()) {
            if (ward.owner().equals(player.getUniqueId())) {
                playerWard = ward;
                if (ward.hasMember(target.getUniqueId())) break;
            }
        }
        
        if (playerWard == null) {
            sender.sendMessage("§cYou don't own any wards.");
            return;
        }
        
        // Check if target is a member
        if (!playerWard.hasMember(target.getUniqueId())) {
            sender.sendMessage("§c" + target.getName() + " is not a member of your ward.");
            return;
        }
        
        // Remove member
        plugin.manager().removeMember(playerWard.id(), target.getUniqueId());
        sender.sendMessage("§aRemoved " + target.getName() + " from your ward.");
        // The target may be offline; only an online target is told about the removal.
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) online.sendMessage("§cYou have been removed as a member of " + player.getName() + "'s ward.");
    }
    
    /**
     * Provides tab completion for commands.
     * 
     * <p>Suggests available subcommands, and online player names for the
     * member subcommands.</p>
     * 
     * @param sender The command sender
     * @param command The command being executed
     * @param alias The command alias used
     * @param args Current command arguments
     * @return List of possible completions
     */
    @Override 
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list, not null, is returned for other positions, so Bukkit adds no default
        // player-name suggestions.
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            completions.add("help");
            completions.add("shop");
            completions.add("list");
            completions.add("addmember");
            completions.add("removemember");
            // Reload is suggested only to senders who are allowed to run it.
            if (sender.hasPermission("wards.admin")) {
                completions.add("reload");
            }
        } else if (args.length == 2 && ("addmember".equals(args[0]) || "removemember".equals(args[0]))) {
            // Suggest online players
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
        }
        
        return completions;
    }
}
