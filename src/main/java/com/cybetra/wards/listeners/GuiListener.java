/*
 * Routes clicks in the plugin's chest menus to one handler per menu, and applies the owner's
 * changes to wards. Each time a menu opens, it is registered in two maps that link its inventory
 * to a Ward and a menu type, and onInventoryClick uses those maps to choose a handler. The shop
 * menu is not registered, so it is recognised by its title and layout instead. Setting toggles
 * build a replacement Ward, swap it into the manager by delete then add, and reopen the menu with
 * the new ward. A separate map records which ward a player is adding a member to, and
 * processMemberAddition reads that entry when given a typed player name.
 */
package com.cybetra.wards.listeners;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.Ward;
import com.cybetra.wards.gui.WardMenu;
import com.cybetra.wards.util.MenuUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class GuiListener implements Listener {
    private final MachinaWards plugin;
    /**
     * Holds the Ward as it was when the menu opened; the toggle methods reopen and re-register so
     * the stored ward is refreshed after each change.
     */
    private final Map<Inventory, Ward> inventoryToWard = new HashMap<>();
    /**
     * Menu type string per inventory, matched by exact value in onInventoryClick: "ward",
     * "members", "history", "protection_settings" or "alert_settings".
     */
    private final Map<Inventory, String> inventoryToMenuType = new HashMap<>();
    /**
     * Maps a player's UUID to the id of the ward they are adding a member to, so each player has
     * at most one pending addition.
     */
    private final Map<UUID, UUID> memberAdditionMode = new ConcurrentHashMap<>();

    public GuiListener(MachinaWards plugin) {
        this.plugin = plugin;
    }

    /**
     * Both maps are written together so a key in inventoryToWard always has a type; registering
     * the same inventory again overwrites both entries.
     */
    public void registerInventory(Inventory inventory, Ward ward, String menuType) {
        inventoryToWard.put(inventory, ward);
        inventoryToMenuType.put(inventory, menuType);
    }

    /**
     * Removes both entries together, keeping the two maps in step.
     */
    public void unregisterInventory(Inventory inventory) {
        inventoryToWard.remove(inventory);
        inventoryToMenuType.remove(inventory);
    }

    /**
     * Ignores non-player clickers, then sends a registered inventory to the handler for its menu
     * type; an unrecognised type leaves the event untouched and uncancelled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) e.getWhoClicked();
        // getInventory returns the top inventory of the open view, so a click in the player's own
        // inventory while a menu is open is still routed and cancelled by that menu's handler.
        Inventory inventory = e.getInventory();
        
        // Check if this is one of our custom inventories
        if (inventoryToWard.containsKey(inventory)) {
            String menuType = inventoryToMenuType.get(inventory);
            Ward ward = inventoryToWard.get(inventory);
            
            // Each branch must match the string passed to registerInventory by the matching open
            // method, or clicks in that menu are not handled.
            if ("ward".equals(menuType)) {
                handleWardMenuClick(e, player, ward);
            } else if ("members".equals(menuType)) {
                handleMembersMenuClick(e, player, ward);
            } else if ("history".equals(menuType)) {
                handleHistoryMenuClick(e, player, ward);
            } else if ("protection_settings".equals(menuType)) {
                handleProtectionSettingsClick(e, player, ward);
            } else if ("alert_settings".equals(menuType)) {
                handleAlertSettingsClick(e, player, ward);
            }
        } else {
            // Check if this is the ShopMenu (no ward, but its title and specific design)
            if ("Ward Shop".equals(player.getOpenInventory().getTitle()) &&
                inventory.getSize() == MenuUtils.INVENTORY_MAX && 
                inventory.getItem(49) != null && 
                inventory.getItem(49).getType() == org.bukkit.Material.BOOK) {
                handleShopMenuClick(e, player);
            }
        }
    }

    /**
     * Cancels before any check, so items can't be moved even when the slot is empty or the item
     * has no action. The action is read from the item's persistent data under plugin.actionKey();
     * items without that key do nothing.
     */
    private void handleWardMenuClick(InventoryClickEvent e, Player player, Ward ward) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        // An action string not listed here is ignored silently.
        switch (action) {
            case "toggle_alerts":
                toggleWardAlerts(player, ward);
                break;
            case "manage_members":
                openMembersMenu(player, ward);
                break;
            case "view_history":
                openHistoryMenu(player, ward);
                break;
            case "show_area":
                showWardArea(player, ward);
                break;
            case "protection_settings":
                openProtectionSettingsMenu(player, ward);
                break;
            case "alert_settings":
                openAlertSettingsMenu(player, ward);
                break;
            case "ward_combination":
                openWardCombinationMenu(player, ward);
                break;
            case "close":
                player.closeInventory();
                break;
        }
    }

    /**
     * Same cancel-then-read-action pattern as the main ward menu. Removal gets the clicked item
     * because the member's id is stored on that item.
     */
    private void handleMembersMenuClick(InventoryClickEvent e, Player player, Ward ward) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        switch (action) {
            case "add_member":
                handleAddMember(player, ward);
                break;
            case "remove_member":
                handleRemoveMember(player, ward, clickedItem);
                break;
            // An informational button only: it sends a hint and changes no state.
            case "remove_member_info":
                player.sendMessage("§eClick on a member below to remove them");
                break;
            case "back_to_ward":
                openWardMenu(player, ward);
                break;
        }
    }

    /**
     * The only action handled is returning to the main ward menu; all other clicks are cancelled
     * and do nothing.
     */
    private void handleHistoryMenuClick(InventoryClickEvent e, Player player, Ward ward) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        if ("back_to_ward".equals(action)) {
            openWardMenu(player, ward);
        }
    }

    /**
     * Turns each button action into the setting name that toggleProtectionSetting switches on; the
     * two sets of names must match exactly.
     */
    private void handleProtectionSettingsClick(InventoryClickEvent e, Player player, Ward ward) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        switch (action) {
            case "toggle_block_place":
                toggleProtectionSetting(player, ward, "blockPlace");
                break;
            case "toggle_block_break":
                toggleProtectionSetting(player, ward, "blockBreak");
                break;
            case "toggle_interact":
                toggleProtectionSetting(player, ward, "interact");
                break;
            case "toggle_explosion":
                toggleProtectionSetting(player, ward, "explosion");
                break;
            case "toggle_fire":
                toggleProtectionSetting(player, ward, "fire");
                break;
            case "toggle_pvp":
                toggleProtectionSetting(player, ward, "pvp");
                break;
            case "toggle_mob_spawn":
                toggleProtectionSetting(player, ward, "mobSpawn");
                break;
            case "back_to_ward":
                openWardMenu(player, ward);
                break;
        }
    }

    /**
     * Turns button actions into the setting names that toggleAlertSetting switches on; the custom
     * message action goes to a separate owner-checked method.
     */
    private void handleAlertSettingsClick(InventoryClickEvent e, Player player, Ward ward) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        switch (action) {
            case "toggle_title":
                toggleAlertSetting(player, ward, "titleEnabled");
                break;
            case "toggle_actionbar":
                toggleAlertSetting(player, ward, "actionbarEnabled");
                break;
            case "toggle_chat":
                toggleAlertSetting(player, ward, "chatEnabled");
                break;
            case "toggle_sound":
                toggleAlertSetting(player, ward, "soundEnabled");
                break;
            case "set_custom_message":
                handleCustomMessage(player, ward);
                break;
            case "back_to_ward":
                openWardMenu(player, ward);
                break;
        }
    }

    /**
     * A purchase reads the tier from the clicked item under a "tier" key in the plugin's
     * namespace, and hands it to a new ShopMenu built for this click. A purchase item without a
     * tier does nothing.
     */
    private void handleShopMenuClick(InventoryClickEvent e, Player player) {
        e.setCancelled(true);
        
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;
        
        String action = clickedItem.getItemMeta().getPersistentDataContainer().get(
            plugin.actionKey(), PersistentDataType.STRING);
        
        if (action == null) return;
        
        if ("purchase".equals(action)) {
            // Handle purchase action - the ShopMenu class will handle the actual purchase
            String tier = clickedItem.getItemMeta().getPersistentDataContainer().get(
                new org.bukkit.NamespacedKey(plugin, "tier"), PersistentDataType.STRING);
            
            if (tier != null) {
                // Delegate to ShopMenu for purchase handling
                com.cybetra.wards.gui.ShopMenu shopMenu = new com.cybetra.wards.gui.ShopMenu(plugin);
                shopMenu.handlePurchase(player, tier);
            }
        } else if ("close".equals(action)) {
            player.closeInventory();
        }
    }

    /**
     * Only the owner may toggle. Ward.setNotify returns a new Ward, which replaces the old one in
     * the manager. Reopening with updatedWard re-registers the menu with the new state; otherwise
     * the next click would flip the stale value and repeat the same state.
     */
    private void toggleWardAlerts(Player player, Ward ward) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can toggle alerts.");
            return;
        }
        
        boolean newState = !ward.notifyEnabled();
        Ward updatedWard = ward.setNotify(newState);
        
        // Update the ward in the manager
        plugin.manager().delete(ward.id());
        plugin.manager().add(updatedWard);
        
        player.sendMessage("§aWard alerts " + (newState ? "enabled" : "disabled") + ".");
        openWardMenu(player, updatedWard); // Refresh the menu
    }

    /**
     * The setting name picks which flag to flip. A name that matches no case leaves newSettings
     * null, so nothing is stored and no message is sent.
     */
    private void toggleProtectionSetting(Player player, Ward ward, String setting) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can modify protection settings.");
            return;
        }
        
        Ward.ProtectionSettings currentSettings = ward.protectionSettings();
        Ward.ProtectionSettings newSettings = null;
        boolean enabled = false;
        
        switch (setting) {
            case "blockPlace":
                enabled = !currentSettings.blockPlace();
                newSettings = currentSettings.withBlockPlace(enabled);
                break;
            case "blockBreak":
                enabled = !currentSettings.blockBreak();
                newSettings = currentSettings.withBlockBreak(enabled);
                break;
            case "interact":
                enabled = !currentSettings.interact();
                newSettings = currentSettings.withInteract(enabled);
                break;
            case "explosion":
                enabled = !currentSettings.explosion();
                newSettings = currentSettings.withExplosion(enabled);
                break;
            case "fire":
                enabled = !currentSettings.fire();
                newSettings = currentSettings.withFire(enabled);
                break;
            case "pvp":
                enabled = !currentSettings.pvp();
                newSettings = currentSettings.withPvp(enabled);
                break;
            case "mobSpawn":
                enabled = !currentSettings.mobSpawn();
                newSettings = currentSettings.withMobSpawn(enabled);
                break;
        }
        
        if (newSettings != null) {
            // Create new ward with updated settings
            Ward updatedWard = new Ward(ward.id(), ward.owner(), ward.world(), ward.bx(), ward.by(), ward.bz(),
                    ward.radius(), ward.tier(), ward.notifyEnabled(), ward.createdAt(), ward.protectionLevel(), 
                    ward.members(), ward.linkedWards(), newSettings, ward.alertSettings());
            
            // Update the ward in the manager
            plugin.manager().delete(ward.id());
            plugin.manager().add(updatedWard);
            
            // Splits camelCase into words for the message: "blockPlace" becomes "block place" and
            // "mobSpawn" becomes "mob spawn", while "pvp" stays "pvp".
            String settingName = setting.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
            player.sendMessage("§a" + settingName + " protection " + (enabled ? "enabled" : "disabled") + ".");
            openProtectionSettingsMenu(player, updatedWard); // Refresh the menu
        }
    }

    /**
     * Works like toggleProtectionSetting: an owner check, a flip of one flag picked by name, and
     * no effect for an unmatched name.
     */
    private void toggleAlertSetting(Player player, Ward ward, String setting) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can modify alert settings.");
            return;
        }
        
        Ward.AlertSettings currentSettings = ward.alertSettings();
        Ward.AlertSettings newSettings = null;
        boolean enabled = false;
        
        switch (setting) {
            case "titleEnabled":
                enabled = !currentSettings.titleEnabled();
                newSettings = currentSettings.withTitle(enabled);
                break;
            case "actionbarEnabled":
                enabled = !currentSettings.actionbarEnabled();
                newSettings = currentSettings.withActionbar(enabled);
                break;
            case "chatEnabled":
                enabled = !currentSettings.chatEnabled();
                newSettings = currentSettings.withChat(enabled);
                break;
            case "soundEnabled":
                enabled = !currentSettings.soundEnabled();
                newSettings = currentSettings.withSound(enabled);
                break;
        }
        
        if (newSettings != null) {
            // Create new ward with updated settings
            Ward updatedWard = new Ward(ward.id(), ward.owner(), ward.world(), ward.bx(), ward.by(), ward.bz(),
                    ward.radius(), ward.tier(), ward.notifyEnabled(), ward.createdAt(), ward.protectionLevel(), 
                    ward.members(), ward.linkedWards(), ward.protectionSettings(), newSettings);
            
            // Update the ward in the manager
            plugin.manager().delete(ward.id());
            plugin.manager().add(updatedWard);
            
            // The same camelCase split, so "actionbarEnabled" becomes "actionbar enabled" before
            // the state word is added.
            String settingName = setting.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
            player.sendMessage("§a" + settingName + " " + (enabled ? "enabled" : "disabled") + ".");
            openAlertSettingsMenu(player, updatedWard); // Refresh the menu
        }
    }

    /**
     * Only the owner passes. It closes the menu and sends chat prompts, but it records no state
     * for a later chat reply.
     */
    private void handleCustomMessage(Player player, Ward ward) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can set custom messages.");
            return;
        }
        
        // For now, show a message about the feature
        player.closeInventory();
        player.sendMessage("§eType your custom alert message in chat (or 'cancel' to abort):");
        player.sendMessage("§7Custom message feature coming soon!");
    }

    /**
     * The area is a cube around the ward's centre block, spanning centre ± radius on every axis.
     * Volume is (2r+1)^3; for radius 5 that is 11^3 = 1331 blocks.
     */
    private void showWardArea(Player player, Ward ward) {
        int radius = ward.radius();
        String world = ward.world();
        int x = ward.bx();
        int y = ward.by();
        int z = ward.bz();
        
        // Show area information in chat
        player.sendMessage("§6=== Ward Protected Area ===");
        player.sendMessage("§7World: §e" + world);
        player.sendMessage("§7Center: §e" + x + ", " + y + ", " + z);
        player.sendMessage("§7Radius: §e" + radius + " blocks");
        player.sendMessage("§7Bounds:");
        player.sendMessage("§7  X: §e" + (x - radius) + " to " + (x + radius));
        player.sendMessage("§7  Y: §e" + (y - radius) + " to " + (y + radius));
        player.sendMessage("§7  Z: §e" + (z - radius) + " to " + (z + radius));
        player.sendMessage("§7Total Volume: §e" + ((radius * 2 + 1) * (radius * 2 + 1) * (radius * 2 + 1)) + " blocks");
        
        // Show particle effects
        showWardAreaParticles(player, ward);
    }

    /**
     * Builds the centre Location from the ward's world name, then spawns particles in that world
     * on all blocks of the cube's surface. Particles spawned on the World are shown to players in
     * range, not only to the one who clicked.
     */
    private void showWardAreaParticles(Player player, Ward ward) {
        // Create a cube of particles showing the ward area
        org.bukkit.Location center = new org.bukkit.Location(
            org.bukkit.Bukkit.getWorld(ward.world()), 
            ward.bx(), 
            ward.by(), 
            ward.bz()
        );
        
        int radius = ward.radius();
        
        // Show particles along the edges of the ward area
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Only show particles on the outer edges
                    if (Math.abs(x) == radius || Math.abs(y) == radius || Math.abs(z) == radius) {
                        org.bukkit.Location particleLoc = center.clone().add(x, y, z);
                        center.getWorld().spawnParticle(org.bukkit.Particle.END_ROD, particleLoc, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
        
        // Also show a burst of particles at the center
        center.getWorld().spawnParticle(org.bukkit.Particle.FIREWORK, center, 5, 0.5, 0.5, 0.5, 0.1);
        
        player.sendMessage("§aParticle effects showing your protected area!");
    }

    /**
     * Each call builds a new menu inventory, opens it, then registers it as "members" so its
     * clicks reach handleMembersMenuClick. It is public, so code outside this listener can open
     * the members menu with click routing set up.
     */
    public void openMembersMenu(Player player, Ward ward) {
        WardMenu.MembersMenu membersMenu = new WardMenu.MembersMenu(plugin, ward);
        membersMenu.open(player);
        registerInventory(membersMenu.getInventory(), ward, "members");
    }

    /**
     * Registers the new inventory as "history", which only supports returning to the ward menu.
     */
    private void openHistoryMenu(Player player, Ward ward) {
        WardMenu.HistoryMenu historyMenu = new WardMenu.HistoryMenu(plugin, ward);
        historyMenu.open(player);
        registerInventory(historyMenu.getInventory(), ward, "history");
    }

    /**
     * Used both from the ward menu and to refresh after a toggle, so the registered ward always
     * has the latest protection settings.
     */
    private void openProtectionSettingsMenu(Player player, Ward ward) {
        WardMenu.ProtectionSettingsMenu protectionMenu = new WardMenu.ProtectionSettingsMenu(plugin, ward);
        protectionMenu.open(player);
        registerInventory(protectionMenu.getInventory(), ward, "protection_settings");
    }

    /**
     * Used both from the ward menu and to refresh after an alert toggle, registering the newly
     * opened inventory.
     */
    private void openAlertSettingsMenu(Player player, Ward ward) {
        WardMenu.AlertSettingsMenu alertMenu = new WardMenu.AlertSettingsMenu(plugin, ward);
        alertMenu.open(player);
        registerInventory(alertMenu.getInventory(), ward, "alert_settings");
    }

    /**
     * Sends chat text only; it opens no inventory and changes no ward.
     */
    private void openWardCombinationMenu(Player player, Ward ward) {
        // For now, just show a message about this feature
        player.sendMessage("§eWard Combination Feature");
        player.sendMessage("§7This feature will allow you to combine intersecting wards");
        player.sendMessage("§7of the same tier to create larger protected areas.");
        player.sendMessage("§7Coming soon!");
    }

    /**
     * Builds and registers a new main menu each time, so returning from any submenu shows the ward
     * passed in.
     */
    private void openWardMenu(Player player, Ward ward) {
        WardMenu wardMenu = new WardMenu(plugin, ward);
        wardMenu.open(player);
        registerInventory(wardMenu.getInventory(), ward, "ward");
    }

    /**
     * Only the owner may add a member, and only one pending addition is allowed per player. It
     * stores the ward id rather than the Ward, so a later lookup gets the ward as it is then. It
     * closes the inventory so the player can type the name in chat.
     */
    private void handleAddMember(Player player, Ward ward) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can add members.");
            return;
        }
        
        // Check if already in member addition mode
        if (isInMemberAdditionMode(player.getUniqueId())) {
            player.sendMessage("§cYou are already in member addition mode. Type 'cancel' to exit.");
            return;
        }
        
        // Put player in member addition mode
        enterMemberAdditionMode(player.getUniqueId(), ward.id());
        
        player.closeInventory();
        player.sendMessage("§a=== Member Addition Mode ===");
        player.sendMessage("§eType the name of the player you want to add as a member:");
        player.sendMessage("§7Or type 'cancel' to exit this mode");
        player.sendMessage("§7Example: 'Steve' or 'Notch'");
    }

    /**
     * The member's UUID is read from the clicked item under a "member_id" key in the plugin's
     * namespace; an item without it does nothing. A malformed string makes UUID.fromString throw
     * IllegalArgumentException, which is reported as an invalid id.
     */
    private void handleRemoveMember(Player player, Ward ward, ItemStack memberItem) {
        if (!ward.isOwner(player.getUniqueId())) {
            player.sendMessage("§cOnly the ward owner can remove members.");
            return;
        }
        
        String memberIdStr = memberItem.getItemMeta().getPersistentDataContainer().get(
            new org.bukkit.NamespacedKey(plugin, "member_id"), PersistentDataType.STRING);
        
        if (memberIdStr == null) return;
        
        try {
            UUID memberId = UUID.fromString(memberIdStr);
            String memberName = org.bukkit.Bukkit.getOfflinePlayer(memberId).getName();
            // getName can be null for a player the server has no name for, so the message falls
            // back to "Unknown".
            if (memberName == null) memberName = "Unknown";
            
            // Remove member
            plugin.manager().removeMember(ward.id(), memberId);
            player.sendMessage("§aRemoved " + memberName + " from your ward.");
            
            // Refresh the menu
            openMembersMenu(player, plugin.manager().get(ward.id()));
            
        } catch (IllegalArgumentException ex) {
            player.sendMessage("§cInvalid member ID.");
        }
    }
    
    // Method to check if a player is in member addition mode
    public boolean isInMemberAdditionMode(UUID playerId) {
        return memberAdditionMode.containsKey(playerId);
    }
    
    // Method to enter member addition mode
    public void enterMemberAdditionMode(UUID playerId, UUID wardId) {
        // Overwrites any earlier ward id stored for the same player.
        memberAdditionMode.put(playerId, wardId);
    }
    
    // Method to exit member addition mode
    public void exitMemberAdditionMode(UUID playerId) {
        memberAdditionMode.remove(playerId);
    }
    
    // Method to get ward ID for member addition
    public UUID getMemberAdditionWardId(UUID playerId) {
        return memberAdditionMode.get(playerId);
    }
    
    // Method to safely process member addition
    public boolean processMemberAddition(UUID playerId, String targetPlayerName) {
        // Get the ward ID first
        UUID wardId = memberAdditionMode.get(playerId);
        if (wardId == null) {
            plugin.getLogger().warning("Member addition failed: No ward ID for player " + playerId);
            return false;
        }
        
        // Quick check if ward exists
        Ward ward = plugin.manager().get(wardId);
        if (ward == null) {
            plugin.getLogger().warning("Member addition failed: Could not find ward " + wardId);
            exitMemberAdditionMode(playerId);
            return false;
        }
        
        // Try to get the player
        org.bukkit.OfflinePlayer targetPlayer = org.bukkit.Bukkit.getOfflinePlayer(targetPlayerName);
        if (targetPlayer == null || !targetPlayer.hasPlayedBefore()) {
            plugin.getLogger().warning("Member addition failed: Target player " + targetPlayerName + " not found or never played");
            return false;
        }
        
        UUID targetPlayerId = targetPlayer.getUniqueId();
        
        // Check if already a member
        if (ward.members().contains(targetPlayerId)) {
            plugin.getLogger().info("Member addition failed: " + targetPlayerName + " is already a member of ward " + wardId);
            return false;
        }
        
        // Add the member directly using the manager
        plugin.getLogger().info("Adding member " + targetPlayerName + " (" + targetPlayerId + ") to ward " + wardId);
        plugin.manager().addMember(wardId, targetPlayerId);
        
        // Verify the member was actually added
        Ward updatedWard = plugin.manager().get(wardId);
        if (updatedWard != null && updatedWard.members().contains(targetPlayerId)) {
            plugin.getLogger().info("Member " + targetPlayerName + " successfully added to ward " + wardId);
            return true;
        } else {
            plugin.getLogger().severe("Member addition failed: Member not found in updated ward " + wardId);
            return false;
        }
    }
}
