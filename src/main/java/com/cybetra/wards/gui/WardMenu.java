/*
 * Builds the chest-style inventory menus for managing one ward: a main menu, plus nested static
 * menus for protection toggles, alert toggles, members and intrusion history. Each menu creates
 * its inventory in its constructor and fills it at once from the Ward it is given, so the items
 * show the ward's state at build time. Callers then pass a Player to open, or read the inventory
 * back with getInventory. Buttons get an action id string: hand-built items write it into
 * persistent data under plugin.actionKey(), and the MenuUtils builders receive it as an argument.
 * Member heads also carry the member UUID under a "member_id" key.
 */
package com.cybetra.wards.gui;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.SqliteStore;
import com.cybetra.wards.Ward;
import com.cybetra.wards.util.ColorUtils;
import com.cybetra.wards.util.DesignSystem;
import com.cybetra.wards.util.MenuUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Main ward menu. Each instance holds one inventory built from one Ward during construction, and
 * nothing in the class rebuilds it, so a changed ward needs a new WardMenu before new values
 * appear.
 */
public class WardMenu {
    /**
     * Passed into every MenuUtils builder together with each button's action id.
     */
    private final MachinaWards plugin;
    /**
     * Source of every value the menu shows; it is read only while the items are set up.
     */
    private final Ward ward;
    /**
     * Created once in the constructor and filled in place. open() and getInventory() both hand out
     * this same instance.
     */
    private final Inventory inventory;
    
    // Menu slots (27 slots = 3 rows)
    private static final int SLOT_TOGGLE_ALERTS = 2;
    private static final int SLOT_SHOW_AREA = 4;
    private static final int SLOT_MEMBERS = 6;
    private static final int SLOT_HISTORY = 8;
    private static final int SLOT_PROTECTION_SETTINGS = 11;
    private static final int SLOT_ALERT_SETTINGS = 13;
    private static final int SLOT_WARD_INFO = 15;
    private static final int SLOT_CLOSE = 17;
    
    /**
     * Both fields are assigned before setupItems() runs because every setup step reads ward and
     * plugin. The inventory has no holder (null), and its size comes from
     * MenuUtils.INVENTORY_LARGE.
     */
    public WardMenu(MachinaWards plugin, Ward ward) {
        this.plugin = plugin;
        this.ward = ward;
        this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_LARGE, "Ward Management");
        setupItems();
    }
    
    /**
     * Runs the setup steps in a fixed order, border first and content after. Each setItem replaces
     * whatever the slot held, so any content slot that the border layout also covers ends up
     * holding the content item.
     */
    private void setupItems() {
        MenuUtils.MenuTheme theme = MenuUtils.MenuTheme.MODERN;
        
        // Fill border
        setupBorder(theme);
        
        // Main ward information card
        setupWardInfoCard(theme);
        
        // Main action buttons in a grid
        setupMainActions(theme);
        
        // Navigation and close button
        setupNavigation(theme);
    }
    
    /**
     * Puts the same border item, built once from the theme, at every position that
     * MenuUtils.createBorderLayout returns for this inventory's size.
     */
    private void setupBorder(MenuUtils.MenuTheme theme) {
        List<Integer> borderPositions = MenuUtils.createBorderLayout(inventory.getSize());
        ItemStack borderItem = MenuUtils.createBorderItem(theme);
        
        for (int position : borderPositions) {
            inventory.setItem(position, borderItem);
        }
    }
    
    /**
     * Builds eight lore lines, each a "label: value" pair with the value emphasised, and places
     * the card at slot 4. This runs after the border, so the card shows even if slot 4 is a border
     * position.
     */
    private void setupWardInfoCard(MenuUtils.MenuTheme theme) {
        List<String> wardInfo = new ArrayList<>();
        
        wardInfo.add(DesignSystem.bodyLight("Tier: " + DesignSystem.emphasis(ward.tier())));
        // The owner UUID is turned into a name through Bukkit's offline-player lookup, so a name
        // can show even when the owner is not online.
        wardInfo.add(DesignSystem.bodyLight("Owner: " + DesignSystem.emphasis(Bukkit.getOfflinePlayer(ward.owner()).getName())));
        // formatTime reads createdAt as epoch milliseconds.
        wardInfo.add(DesignSystem.bodyLight("Created: " + DesignSystem.emphasis(formatTime(ward.createdAt()))));
        // The age arrives in seconds and is cut down to its two largest units; for example, 3725
        // becomes "1h 2m".
        wardInfo.add(DesignSystem.bodyLight("Age: " + DesignSystem.emphasis(formatDuration(ward.getAgeSeconds()))));
        wardInfo.add(DesignSystem.bodyLight("World: " + DesignSystem.emphasis(ward.world())));
        // Block coordinates are joined with ", " into a single value, for example "10, 64, -20".
        wardInfo.add(DesignSystem.bodyLight("Location: " + DesignSystem.emphasis(ward.bx() + ", " + ward.by() + ", " + ward.bz())));
        wardInfo.add(DesignSystem.bodyLight("Radius: " + DesignSystem.emphasis(ward.radius() + " blocks")));
        wardInfo.add(DesignSystem.bodyLight("Protection Level: " + DesignSystem.emphasis(String.valueOf(ward.protectionLevel()))));
        
        ItemStack infoCard = MenuUtils.createInfoItem("Ward Information", wardInfo, plugin);
        inventory.setItem(4, infoCard);
    }
    
    /**
     * Fills grid indices 0 through 5 in order: alerts, area, members, history, protection
     * settings, alert settings. List.get throws IndexOutOfBoundsException if the layout returns
     * fewer than six positions, so any change to the grid arguments must still yield at least six.
     */
    private void setupMainActions(MenuUtils.MenuTheme theme) {
        // Create a grid layout for main actions
        List<Integer> actionPositions = MenuUtils.createGridLayout(
            inventory.getSize(), 
            2, // 2 columns
            3, // 3 rows
            1  // 1 spacing
        );
        
        // Alerts toggle button
        ItemStack alertsButton = MenuUtils.createToggleButton(
            ward.notifyEnabled(), 
            "Ward Alerts",
            "Enable or disable intrusion notifications for this ward",
            "toggle_alerts",
            plugin
        );
        // The toggle's on or off state comes from ward.notifyEnabled(), and "toggle_alerts" is the
        // action id handed to the builder.
        inventory.setItem(actionPositions.get(0), alertsButton);
        
        // Show area button
        List<String> areaLore = new ArrayList<>();
        areaLore.add(DesignSystem.bodyLight("Click to visualize the protected area"));
        areaLore.add(DesignSystem.bodyLight("Shows particle effects around ward boundaries"));
        // The empty string adds a blank spacer line between the description and the current value;
        // the other buttons below follow the same pattern.
        areaLore.add("");
        areaLore.add(DesignSystem.bodyLight("Current radius: " + DesignSystem.emphasis(ward.radius() + " blocks")));
        
        ItemStack areaButton = MenuUtils.createButton(
            MenuUtils.ICON_AREA, 
            DesignSystem.heading("📍 Show Protected Area"), 
            areaLore, 
            "show_area", 
            plugin
        );
        inventory.setItem(actionPositions.get(1), areaButton);
        
        // Members button
        List<String> membersLore = new ArrayList<>();
        membersLore.add(DesignSystem.bodyLight("Add or remove trusted players"));
        membersLore.add(DesignSystem.bodyLight("Members can access ward settings"));
        membersLore.add("");
        // Shows how many member UUIDs the ward holds, not their names.
        membersLore.add(DesignSystem.bodyLight("Current members: " + DesignSystem.emphasis(String.valueOf(ward.members().size()))));
        
        ItemStack membersButton = MenuUtils.createButton(
            MenuUtils.ICON_MEMBERS, 
            DesignSystem.heading("👥 Manage Members"), 
            membersLore, 
            "manage_members", 
            plugin
        );
        inventory.setItem(actionPositions.get(2), membersButton);
        
        // History button
        List<String> historyLore = new ArrayList<>();
        historyLore.add(DesignSystem.bodyLight("View recent intrusion logs"));
        historyLore.add(DesignSystem.bodyLight("Track security events and alerts"));
        historyLore.add("");
        historyLore.add(DesignSystem.bodyLight("Click to browse logs"));
        
        ItemStack historyButton = MenuUtils.createButton(
            MenuUtils.ICON_HISTORY, 
            DesignSystem.heading("📜 View History"), 
            historyLore, 
            "view_history", 
            plugin
        );
        inventory.setItem(actionPositions.get(3), historyButton);
        
        // Protection settings button
        List<String> protectionLore = new ArrayList<>();
        protectionLore.add(DesignSystem.bodyLight("Configure protection rules"));
        protectionLore.add(DesignSystem.bodyLight("Block placement, breaking, PvP, etc."));
        protectionLore.add("");
        // The protection level is turned into a String with String.valueOf before it is
        // emphasised, the same way as on the info card.
        protectionLore.add(DesignSystem.bodyLight("Current level: " + DesignSystem.emphasis(String.valueOf(ward.protectionLevel()))));
        
        ItemStack protectionButton = MenuUtils.createButton(
            MenuUtils.ICON_PROTECTION, 
            DesignSystem.heading("🛡 Protection Settings"), 
            protectionLore, 
            "protection_settings", 
            plugin
        );
        inventory.setItem(actionPositions.get(4), protectionButton);
        
        // Alert settings button
        List<String> alertLore = new ArrayList<>();
        alertLore.add(DesignSystem.bodyLight("Configure notification preferences"));
        alertLore.add(DesignSystem.bodyLight("Title, actionbar, chat, and sound alerts"));
        alertLore.add("");
        alertLore.add(DesignSystem.bodyLight("Customize your alerts"));
        
        ItemStack alertButton = MenuUtils.createButton(
            MenuUtils.ICON_ALERTS, 
            DesignSystem.heading("🔔 Alert Settings"), 
            alertLore, 
            "alert_settings", 
            plugin
        );
        inventory.setItem(actionPositions.get(5), alertButton);
        
        // Ward Combination button (only show if intersecting wards exist)
        if (hasIntersectingWards()) {
            List<String> combinationLore = new ArrayList<>();
            combinationLore.add(DesignSystem.bodyLight("Combine this ward with intersecting wards"));
            combinationLore.add(DesignSystem.bodyLight("of the same tier to create larger"));
            combinationLore.add(DesignSystem.bodyLight("protected areas"));
            combinationLore.add("");
            combinationLore.add(DesignSystem.emphasis("Click to view combination options"));
            
            ItemStack combinationButton = MenuUtils.createButton(
                Material.MAGMA_BLOCK, 
                DesignSystem.heading("🔗 Ward Combination"), 
                combinationLore, 
                "ward_combination", 
                plugin
            );
            // Slot 22 is fixed rather than taken from the grid, so this button does not depend on
            // how many positions createGridLayout returns.
            inventory.setItem(22, combinationButton); // Center position
        }
    }
    
    private boolean hasIntersectingWards() {
        // Intersection detection is not implemented; always false
        return false;
    }
    
    /**
     * Places only the close button, at fixed slot 25. It has no lore (null) and carries the
     * "close" action id.
     */
    private void setupNavigation(MenuUtils.MenuTheme theme) {
        // Close button
        ItemStack closeButton = MenuUtils.createButton(
            MenuUtils.ICON_CLOSE, 
            DesignSystem.dangerButton("Close Menu"), 
            null, 
            "close", 
            plugin
        );
        inventory.setItem(25, closeButton);
    }
    
    // Utility methods
    private String formatTime(long timestamp) {
        // Reads the timestamp as milliseconds since the epoch and renders it in the server's
        // default time zone.
        Instant instant = Instant.ofEpochMilli(timestamp);
        LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
        // Produces an abbreviated month name, a two-digit day, a four-digit year and a 24-hour
        // time. ofPattern without a Locale uses the JVM default locale for the month name.
        return dateTime.format(DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm"));
    }
    
    /**
     * Shows only the two largest units; anything smaller is dropped by integer division.
     */
    private String formatDuration(long seconds) {
        // Under a minute the raw seconds are shown, so 45 gives "45s". A negative input also lands
        // here and is shown unchanged.
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            // 125 seconds gives 125/60 = 2 and 125%60 = 5, so "2m 5s". Exactly 60 gives "1m 0s".
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        } else if (seconds < 86400) {
            // 3725 seconds gives 3725/3600 = 1 hour and (3725%3600)/60 = 125/60 = 2 minutes, so
            // "1h 2m". The leftover 5 seconds are dropped.
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        } else {
            // 90061 seconds gives 90061/86400 = 1 day and (90061%86400)/3600 = 3661/3600 = 1 hour,
            // so "1d 1h". Days are never rolled up into larger units.
            return (seconds / 86400) + "d " + ((seconds % 86400) / 3600) + "h";
        }
    }
    
    /**
     * Shows the inventory built in the constructor. Opening it for several players shows each of
     * them the same Inventory instance, so they all see the same items.
     */
    public void open(Player player) {
        player.openInventory(inventory);
    }
    
    /**
     * Returns the inventory instance that open() shows.
     */
    public Inventory getInventory() {
        return inventory;
    }
    
    // Protection Settings Menu
    public static class ProtectionSettingsMenu {
        /**
         * Filled once from ward.protectionSettings() during construction, in the same way as the
         * main menu.
         */
        private final Inventory inventory;
        private final Ward ward;
        private final MachinaWards plugin;
        
        // Protection settings slots (27 slots = 3 rows)
        private static final int SLOT_BLOCK_PLACE = 2;
        private static final int SLOT_BLOCK_BREAK = 4;
        private static final int SLOT_INTERACT = 6;
        private static final int SLOT_EXPLOSION = 8;
        private static final int SLOT_FIRE = 11;
        private static final int SLOT_PVP = 13;
        private static final int SLOT_MOB_SPAWN = 15;
        private static final int SLOT_BACK = 17;
        
        /**
         * Assigns the fields before setupItems(), which reads both ward and plugin.
         */
        public ProtectionSettingsMenu(MachinaWards plugin, Ward ward) {
            this.plugin = plugin;
            this.ward = ward;
            this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_LARGE, "Protection Settings");
            setupItems();
        }
        
        /**
         * Same order as the main menu: border first, then header and toggles, then the back button
         * last, so later items win any slot they share with earlier ones.
         */
        private void setupItems() {
            MenuUtils.MenuTheme theme = MenuUtils.MenuTheme.MODERN;
            
            // Fill border
            setupBorder(theme);
            
            // Header section
            setupHeader(theme);
            
            // Protection toggles in a grid
            setupProtectionGrid(theme);
            
            // Navigation
            setupNavigation(theme);
        }
        
        private void setupBorder(MenuUtils.MenuTheme theme) {
            List<Integer> borderPositions = MenuUtils.createBorderLayout(inventory.getSize());
            ItemStack borderItem = MenuUtils.createBorderItem(theme);
            
            for (int position : borderPositions) {
                inventory.setItem(position, borderItem);
            }
        }
        
        /**
         * The header takes slot 4 after the border has been drawn, as the info card does in the
         * main menu.
         */
        private void setupHeader(MenuUtils.MenuTheme theme) {
            ItemStack header = MenuUtils.createSectionHeader("Protection Settings", theme);
            inventory.setItem(4, header);
        }
        
        /**
         * Places six toggles at grid indices 0 to 5: block place, block break, interact,
         * explosion, fire and PvP. Like the main menu, it needs the layout to return at least six
         * positions.
         */
        private void setupProtectionGrid(MenuUtils.MenuTheme theme) {
            // Create grid layout for protection toggles
            List<Integer> gridPositions = MenuUtils.createGridLayout(
                inventory.getSize(), 
                2, // 2 columns
                3, // 3 rows
                1  // 1 spacing
            );
            
            // Block Place Toggle
            ItemStack blockPlaceButton = MenuUtils.createToggleButton(
                ward.protectionSettings().blockPlace(), 
                "Block Placement", 
                "Prevents unauthorized players from placing blocks in your ward area",
                "toggle_block_place", 
                plugin
            );
            // Each toggle reads one boolean from ward.protectionSettings() and pairs it with its
            // own "toggle_*" action id.
            inventory.setItem(gridPositions.get(0), blockPlaceButton);
            
            // Block Break Toggle
            ItemStack blockBreakButton = MenuUtils.createToggleButton(
                ward.protectionSettings().blockBreak(), 
                "Block Breaking", 
                "Prevents unauthorized players from breaking blocks in your ward area",
                "toggle_block_break", 
                plugin
            );
            inventory.setItem(gridPositions.get(1), blockBreakButton);
            
            // Interact Toggle
            ItemStack interactButton = MenuUtils.createToggleButton(
                ward.protectionSettings().interact(), 
                "Block Interaction", 
                "Prevents unauthorized players from using blocks in your ward area",
                "toggle_interact", 
                plugin
            );
            inventory.setItem(gridPositions.get(2), interactButton);
            
            // Explosion Toggle
            ItemStack explosionButton = MenuUtils.createToggleButton(
                ward.protectionSettings().explosion(), 
                "Explosion Protection", 
                "Prevents explosions from destroying blocks in your ward area",
                "toggle_explosion", 
                plugin
            );
            inventory.setItem(gridPositions.get(3), explosionButton);
            
            // Fire Toggle
            ItemStack fireButton = MenuUtils.createToggleButton(
                ward.protectionSettings().fire(), 
                "Fire Protection", 
                "Prevents fire from spreading within your ward area",
                "toggle_fire", 
                plugin
            );
            inventory.setItem(gridPositions.get(4), fireButton);
            
            // PvP Toggle
            ItemStack pvpButton = MenuUtils.createToggleButton(
                ward.protectionSettings().pvp(), 
                "PvP Protection", 
                "Disables PvP combat within your ward area",
                "toggle_pvp", 
                plugin
            );
            inventory.setItem(gridPositions.get(5), pvpButton);
        }
        
        /**
         * The back button is placed after the grid at fixed slot 13, so it keeps that slot even if
         * a grid or border position coincides with it.
         */
        private void setupNavigation(MenuUtils.MenuTheme theme) {
            // Back button
            ItemStack backButton = MenuUtils.createNavigationButton(
                MenuUtils.ICON_BACK, 
                "Back to Ward Menu", 
                "back_to_ward", 
                plugin
            );
            inventory.setItem(13, backButton);
        }
        
        public void open(Player player) {
            player.openInventory(inventory);
        }
        
        public Inventory getInventory() {
            return inventory;
        }
    }
    
    // Alert Settings Menu
    public static class AlertSettingsMenu {
        /**
         * Builds every item by hand, with no border and no MenuUtils builders, at the fixed slots
         * given by the SLOT_* constants.
         */
        private final Inventory inventory;
        private final Ward ward;
        private final MachinaWards plugin;
        
        // Alert settings slots (27 slots = 3 rows)
        private static final int SLOT_TITLE = 2;
        private static final int SLOT_ACTIONBAR = 4;
        private static final int SLOT_CHAT = 6;
        private static final int SLOT_SOUND = 8;
        private static final int SLOT_CUSTOM_MESSAGE = 11;
        private static final int SLOT_BACK = 17;
        
        /**
         * Fields are set before setupItems(), which reads ward.alertSettings() and
         * plugin.actionKey().
         */
        public AlertSettingsMenu(MachinaWards plugin, Ward ward) {
            this.plugin = plugin;
            this.ward = ward;
            this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_LARGE, "Alert Settings");
            setupItems();
        }
        
        /**
         * Every toggle follows one pattern: green concrete and "ON" when the flag is true, red
         * concrete and "OFF" when it is false. The action id is written into the meta before the
         * meta is set back on the item.
         */
        private void setupItems() {
            // Title Toggle
            ItemStack titleItem = new ItemStack(ward.alertSettings().titleEnabled() ? Material.GREEN_CONCRETE : Material.RED_CONCRETE);
            // Edits to this meta reach the item only through the setItemMeta call that follows, so
            // that call has to come after every change.
            ItemMeta titleMeta = titleItem.getItemMeta();
            titleMeta.setDisplayName(ColorUtils.colorize("&aTitle Alerts: " + (ward.alertSettings().titleEnabled() ? "ON" : "OFF")));
            titleMeta.setLore(List.of(
                ColorUtils.colorize("&7Show title notifications"),
                ColorUtils.colorize("&7when intruders enter"),
                ColorUtils.colorize("&7Click to toggle")
            ));
            // The action id is stored as a STRING under plugin.actionKey(), the same key the
            // hand-built items in the other menus use.
            titleMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "toggle_title");
            titleItem.setItemMeta(titleMeta);
            inventory.setItem(SLOT_TITLE, titleItem);
            
            // Actionbar Toggle
            ItemStack actionbarItem = new ItemStack(ward.alertSettings().actionbarEnabled() ? Material.GREEN_CONCRETE : Material.RED_CONCRETE);
            ItemMeta actionbarMeta = actionbarItem.getItemMeta();
            actionbarMeta.setDisplayName(ColorUtils.colorize("&aAction Bar Alerts: " + (ward.alertSettings().actionbarEnabled() ? "ON" : "OFF")));
            actionbarMeta.setLore(List.of(
                ColorUtils.colorize("&7Show action bar notifications"),
                ColorUtils.colorize("&7when intruders enter"),
                ColorUtils.colorize("&7Click to toggle")
            ));
            actionbarMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "toggle_actionbar");
            actionbarItem.setItemMeta(actionbarMeta);
            inventory.setItem(SLOT_ACTIONBAR, actionbarItem);
            
            // Chat Toggle
            ItemStack chatItem = new ItemStack(ward.alertSettings().chatEnabled() ? Material.GREEN_CONCRETE : Material.RED_CONCRETE);
            ItemMeta chatMeta = chatItem.getItemMeta();
            chatMeta.setDisplayName(ColorUtils.colorize("&aChat Alerts: " + (ward.alertSettings().chatEnabled() ? "ON" : "OFF")));
            chatMeta.setLore(List.of(
                ColorUtils.colorize("&7Show chat notifications"),
                ColorUtils.colorize("&7when intruders enter"),
                ColorUtils.colorize("&7Click to toggle")
            ));
            chatMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "toggle_chat");
            chatItem.setItemMeta(chatMeta);
            inventory.setItem(SLOT_CHAT, chatItem);
            
            // Sound Toggle
            ItemStack soundItem = new ItemStack(ward.alertSettings().soundEnabled() ? Material.GREEN_CONCRETE : Material.RED_CONCRETE);
            ItemMeta soundMeta = soundItem.getItemMeta();
            soundMeta.setDisplayName(ColorUtils.colorize("&aSound Alerts: " + (ward.alertSettings().soundEnabled() ? "ON" : "OFF")));
            soundMeta.setLore(List.of(
                ColorUtils.colorize("&7Play sound notifications"),
                ColorUtils.colorize("&7when intruders enter"),
                ColorUtils.colorize("&7Click to toggle")
            ));
            soundMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "toggle_sound");
            soundItem.setItemMeta(soundMeta);
            inventory.setItem(SLOT_SOUND, soundItem);
            
            // Custom Message Button
            ItemStack customItem = new ItemStack(Material.NAME_TAG);
            ItemMeta customMeta = customItem.getItemMeta();
            customMeta.setDisplayName(ColorUtils.colorize("&eCustom Alert Message"));
            // The "Current:" line shows the custom message in green when one is set, and "None
            // set" when customMessage() returns null.
            customMeta.setLore(List.of(
                ColorUtils.colorize("&7Set a custom message for"),
                ColorUtils.colorize("&7intruder alerts"),
                ColorUtils.colorize("&7Current: " + (ward.alertSettings().customMessage() != null ? 
                    "&a" + ward.alertSettings().customMessage() : "&7None set")),
                ColorUtils.colorize("&7Click to set message")
            ));
            customMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "set_custom_message");
            customItem.setItemMeta(customMeta);
            inventory.setItem(SLOT_CUSTOM_MESSAGE, customItem);
            
            // Back Button
            ItemStack backItem = new ItemStack(Material.ARROW);
            // The back item has no lore, only a name and the "back_to_ward" action id.
            ItemMeta backMeta = backItem.getItemMeta();
            backMeta.setDisplayName(ColorUtils.colorize("&eBack to Ward Menu"));
            backMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "back_to_ward");
            backItem.setItemMeta(backMeta);
            inventory.setItem(SLOT_BACK, backItem);
        }
        
        public void open(Player player) {
            player.openInventory(inventory);
        }
        
        public Inventory getInventory() {
            return inventory;
        }
    }
    
    // Members Menu
    public static class MembersMenu {
        private final Inventory inventory;
        private final Ward ward;
        private final MachinaWards plugin;
        
        /**
         * Assigns plugin and inventory, then ward, and calls setupItems only after that, because
         * the layout reads ward.members(). This menu uses the larger INVENTORY_XL size.
         */
        public MembersMenu(MachinaWards plugin, Ward ward) {
            this.plugin = plugin;
            this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_XL, "Ward Members");
            this.ward = ward;
            setupItems();
        }
        
        /**
         * Only the hand-built layout is drawn here. The MenuUtils-based helpers further down put
         * items at the same slots (19, 21, 23, 31), so mixing the two layouts would overwrite one
         * with the other.
         */
        private void setupItems() {
            // Uses the plain item layout
            setupSimpleItems();
        }
        
        /**
         * Places the add, remove and info buttons at 19, 21 and 23, then the member heads from
         * slot 9, then the back button at 31. Because the back button is written last, it keeps
         * slot 31 even if the member list reaches it.
         */
        private void setupSimpleItems() {
            // Add Member Button
            ItemStack addButton = new ItemStack(Material.EMERALD);
            ItemMeta addMeta = addButton.getItemMeta();
            // getItemMeta can return null. In that case the item is still placed, just without a
            // name, lore or action id; every item in this menu is guarded the same way.
            if (addMeta != null) {
                addMeta.setDisplayName(ColorUtils.colorize("&a➕ Add Member"));
                List<String> addLore = new ArrayList<>();
                addLore.add(ColorUtils.colorize("&7Click to add a new member"));
                addLore.add(ColorUtils.colorize("&7Members can access ward settings"));
                addMeta.setLore(addLore);
                addMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "add_member");
                addButton.setItemMeta(addMeta);
            }
            inventory.setItem(19, addButton);
            
            // Remove Member Button
            ItemStack removeButton = new ItemStack(Material.REDSTONE);
            ItemMeta removeMeta = removeButton.getItemMeta();
            if (removeMeta != null) {
                removeMeta.setDisplayName(ColorUtils.colorize("&c➖ Remove Member"));
                List<String> removeLore = new ArrayList<>();
                removeLore.add(ColorUtils.colorize("&7Click on a member below to remove them"));
                removeMeta.setLore(removeLore);
                // "remove_member_info" only explains how removal works. Removal itself is tied to
                // the "remove_member" id on each member head.
                removeMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "remove_member_info");
                removeButton.setItemMeta(removeMeta);
            }
            inventory.setItem(21, removeButton);
            
            // Member Info Button
            ItemStack infoButton = new ItemStack(Material.BOOK);
            // The info book carries no action id, so it only displays information.
            ItemMeta infoMeta = infoButton.getItemMeta();
            if (infoMeta != null) {
                infoMeta.setDisplayName(ColorUtils.colorize("&eℹ Member Information"));
                List<String> infoLore = new ArrayList<>();
                infoLore.add(ColorUtils.colorize("&7Current members: &e" + ward.members().size()));
                // The maximum is fixed text; nothing in this menu checks the member count against
                // it.
                infoLore.add(ColorUtils.colorize("&7Maximum members: &e10"));
                infoMeta.setLore(infoLore);
                infoButton.setItemMeta(infoMeta);
            }
            inventory.setItem(23, infoButton);
            
            // Current Members Display
            setupCurrentMembersSimple();
            
            // Back Button
            ItemStack backButton = new ItemStack(Material.ARROW);
            ItemMeta backMeta = backButton.getItemMeta();
            if (backMeta != null) {
                backMeta.setDisplayName(ColorUtils.colorize("&e← Back to Ward Menu"));
                backMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "back_to_ward");
                backButton.setItemMeta(backMeta);
            }
            inventory.setItem(31, backButton);
        }
        
        /**
         * Fills consecutive slots from 9, one head per member in the order ward.members()
         * iterates, and stops at the inventory's last slot. It runs after the buttons at 19, 21
         * and 23 are placed, so the eleventh member (slot 9 + 10 = 19) and later ones replace
         * those buttons.
         */
        private void setupCurrentMembersSimple() {
            int slot = 9;
            for (UUID memberId : ward.members()) {
                if (slot >= inventory.getSize()) break;
                
                String memberName = Bukkit.getOfflinePlayer(memberId).getName();
                // Falls back to "Unknown" when the offline-player lookup has no name for the UUID.
                if (memberName == null) memberName = "Unknown";
                
                ItemStack memberItem = new ItemStack(Material.PLAYER_HEAD);
                ItemMeta memberMeta = memberItem.getItemMeta();
                if (memberMeta != null) {
                    memberMeta.setDisplayName(ColorUtils.colorize("&e👤 " + memberName));
                    List<String> memberLore = new ArrayList<>();
                    memberLore.add(ColorUtils.colorize("&7Click to remove this member"));
                    memberMeta.setLore(memberLore);
                    // Each head carries two entries: the shared "remove_member" action, and the
                    // member's UUID as a string under a "member_id" key in the plugin's namespace.
                    // Together they let the head alone identify which member to remove.
                    memberMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "remove_member");
                    memberMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "member_id"), PersistentDataType.STRING, memberId.toString());
                    memberItem.setItemMeta(memberMeta);
                }
                // The post-increment puts this head in the current slot and moves on to the next
                // one.
                inventory.setItem(slot++, memberItem);
            }
            
            // With no members the loop placed nothing, so slot 9 is free for a barrier
            // placeholder, which carries no action id.
            if (ward.members().isEmpty()) {
                ItemStack emptyItem = new ItemStack(Material.BARRIER);
                ItemMeta emptyMeta = emptyItem.getItemMeta();
                if (emptyMeta != null) {
                    emptyMeta.setDisplayName(ColorUtils.colorize("&c📭 No Members"));
                    List<String> emptyLore = new ArrayList<>();
                    emptyLore.add(ColorUtils.colorize("&7No members added yet"));
                    emptyLore.add(ColorUtils.colorize("&7Click 'Add Member' to invite players"));
                    emptyMeta.setLore(emptyLore);
                    emptyItem.setItemMeta(emptyMeta);
                }
                inventory.setItem(9, emptyItem);
            }
        }
        
        /**
         * The same border pass as the other menus, sized to this larger inventory.
         */
        private void setupBorder(MenuUtils.MenuTheme theme) {
            List<Integer> borderPositions = MenuUtils.createBorderLayout(inventory.getSize());
            ItemStack borderItem = MenuUtils.createBorderItem(theme);
            
            for (int position : borderPositions) {
                inventory.setItem(position, borderItem);
            }
        }
        
        /**
         * Puts a section header at slot 4, the same slot the other menus use for their top card.
         */
        private void setupHeader(MenuUtils.MenuTheme theme) {
            ItemStack header = MenuUtils.createSectionHeader("Member Management", theme);
            inventory.setItem(4, header);
        }
        
        /**
         * MenuUtils version of the three control buttons, at the same slots 19, 21 and 23 as the
         * hand-built ones. The info book is given a null action id.
         */
        private void setupMemberManagement(MenuUtils.MenuTheme theme) {
            // Add Member Button
            List<String> addLore = new ArrayList<>();
            addLore.add(DesignSystem.bodyLight("Click to add a new member"));
            addLore.add(DesignSystem.bodyLight("Members can access ward settings"));
            addLore.add(DesignSystem.bodyLight("and manage protection rules"));
            addLore.add("");
            addLore.add(DesignSystem.emphasis("Click to add member"));
            
            ItemStack addButton = MenuUtils.createButton(
                Material.EMERALD,
                DesignSystem.heading("➕ Add Member"),
                addLore,
                "add_member",
                plugin
            );
            inventory.setItem(19, addButton);
            
            // Remove Member Button
            List<String> removeLore = new ArrayList<>();
            removeLore.add(DesignSystem.bodyLight("Click on a member below"));
            removeLore.add(DesignSystem.bodyLight("to remove them from the ward"));
            removeLore.add("");
            removeLore.add(DesignSystem.emphasis("Click member to remove"));
            
            ItemStack removeButton = MenuUtils.createButton(
                Material.REDSTONE,
                DesignSystem.heading("➖ Remove Member"),
                removeLore,
                "remove_member_info",
                plugin
            );
            inventory.setItem(21, removeButton);
            
            // Member Info Button
            List<String> infoLore = new ArrayList<>();
            infoLore.add(DesignSystem.bodyLight("Current members: " + DesignSystem.emphasis(String.valueOf(ward.members().size()))));
            infoLore.add(DesignSystem.bodyLight("Maximum members: " + DesignSystem.emphasis("10")));
            infoLore.add("");
            infoLore.add(DesignSystem.bodyLight("Members can:"));
            infoLore.add(DesignSystem.bodyLight("• Access ward settings"));
            infoLore.add(DesignSystem.bodyLight("• Modify protection rules"));
            infoLore.add(DesignSystem.bodyLight("• Manage other members"));
            
            ItemStack infoButton = MenuUtils.createButton(
                Material.BOOK,
                DesignSystem.heading("ℹ Member Information"),
                infoLore,
                null,
                plugin
            );
            inventory.setItem(23, infoButton);
        }
        
        /**
         * Requests a 2 by 4 grid with spacing 2 and places heads until either the members or the
         * positions run out. memberIndex counts only placed heads, so it also indexes the position
         * list.
         */
        private void setupCurrentMembers(MenuUtils.MenuTheme theme) {
            // Create grid layout for current members
            List<Integer> memberPositions = MenuUtils.createGridLayout(
                inventory.getSize(), 
                2, // 2 columns
                4, // 4 rows
                2  // 2 spacing
            );
            
            int memberIndex = 0;
            for (UUID memberId : ward.members()) {
                if (memberIndex >= memberPositions.size()) break;
                
                String memberName = Bukkit.getOfflinePlayer(memberId).getName();
                if (memberName == null) memberName = "Unknown";
                
                List<String> memberLore = new ArrayList<>();
                // The join time is always shown as "Unknown" and the status as "Active"; neither
                // value is read from the ward.
                memberLore.add(DesignSystem.bodyLight("Member since: " + DesignSystem.emphasis("Unknown")));
                memberLore.add(DesignSystem.bodyLight("Status: " + DesignSystem.statusEnabled("Active")));
                memberLore.add("");
                memberLore.add(DesignSystem.bodyLight("Click to remove this member"));
                
                ItemStack memberItem = MenuUtils.createButton(
                    Material.PLAYER_HEAD,
                    DesignSystem.heading("👤 " + memberName),
                    memberLore,
                    "remove_member",
                    plugin
                );
                
                // Store the member's UUID for the remove action
                ItemMeta meta = memberItem.getItemMeta();
                // The meta returned from createButton is read back, extended with the member UUID
                // and set again; without the setItemMeta call the UUID would not reach the item.
                if (meta != null) {
                    meta.getPersistentDataContainer().set(
                        new NamespacedKey(plugin, "member_id"), 
                        PersistentDataType.STRING, 
                        memberId.toString()
                    );
                    memberItem.setItemMeta(meta);
                }
                
                inventory.setItem(memberPositions.get(memberIndex), memberItem);
                memberIndex++;
            }
            
            // When there are no members, the placeholder takes the first grid position, which
            // requires the layout to return at least one position.
            if (ward.members().isEmpty()) {
                List<String> emptyLore = new ArrayList<>();
                emptyLore.add(DesignSystem.bodyLight("No members added yet"));
                emptyLore.add(DesignSystem.bodyLight("Click 'Add Member' to invite players"));
                
                ItemStack emptyItem = MenuUtils.createButton(
                    Material.BARRIER,
                    DesignSystem.heading("📭 No Members"),
                    emptyLore,
                    null,
                    plugin
                );
                inventory.setItem(memberPositions.get(0), emptyItem);
            }
        }
        
        /**
         * Puts the back button at slot 31, the same slot the hand-built layout uses.
         */
        private void setupNavigation(MenuUtils.MenuTheme theme) {
            ItemStack backButton = MenuUtils.createNavigationButton(
                MenuUtils.ICON_BACK, 
                "Back to Ward Menu", 
                "back_to_ward", 
                plugin
            );
            inventory.setItem(31, backButton); // Bottom center
        }
        
        public void open(Player player) {
            player.openInventory(inventory);
        }
        
        public Inventory getInventory() {
            return inventory;
        }
    }
    
    // History Menu
    public static class HistoryMenu {
        /**
         * Lists recent intrusion log entries for the ward as paper items; it is built once, like
         * the other menus.
         */
        private final Inventory inventory;
        private final Ward ward;
        private final MachinaWards plugin;
        
        // History slots (27 slots = 3 rows)
        private static final int SLOT_BACK = 8;
        
        /**
         * Fields are set first because setupItems reads ward.id() and plugin.manager().
         */
        public HistoryMenu(MachinaWards plugin, Ward ward) {
            this.plugin = plugin;
            this.ward = ward;
            this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_LARGE, "Ward History");
            setupItems();
        }
        
        /**
         * Puts the back button at slot 8, then the log entries from slot 9 onward, in the order
         * recentLogs returns them. The 10 passed to the manager is the requested limit.
         */
        private void setupItems() {
            // Back Button
            ItemStack backItem = new ItemStack(Material.ARROW);
            ItemMeta backMeta = backItem.getItemMeta();
            backMeta.setDisplayName(ColorUtils.colorize("&eBack to Ward Menu"));
            backMeta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "back_to_ward");
            backItem.setItemMeta(backMeta);
            inventory.setItem(SLOT_BACK, backItem);
            
            // Display recent logs
            List<SqliteStore.LogEntry> logs = plugin.manager().recentLogs(ward.id(), 10);
            // Starts right after the back button, and the size check stops placement at the last
            // slot.
            int slot = 9;
            
            for (SqliteStore.LogEntry log : logs) {
                if (slot >= inventory.getSize()) break;
                
                ItemStack logItem = new ItemStack(Material.PAPER);
                ItemMeta logMeta = logItem.getItemMeta();
                // Both the display name and the "Intruder" lore line come from log.name().
                logMeta.setDisplayName(ColorUtils.colorize("&e" + log.name()));
                logMeta.setLore(List.of(
                    ColorUtils.colorize("&7Time: &e" + formatTime(log.timestamp())),
                    ColorUtils.colorize("&7Intruder: &e" + log.name())
                ));
                logItem.setItemMeta(logMeta);
                inventory.setItem(slot++, logItem);
            }
        }
        
        /**
         * Uses the same epoch-millisecond conversion as WardMenu.formatTime, but the pattern
         * leaves out the year, so entries from different years look the same.
         */
        private String formatTime(long timestamp) {
            Instant instant = Instant.ofEpochMilli(timestamp);
            LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
            return dateTime.format(DateTimeFormatter.ofPattern("MMM dd HH:mm"));
        }
        
        /**
         * Opens the inventory built in the constructor; it is not refreshed, so newer logs need a
         * new HistoryMenu.
         */
        public void open(Player player) {
            player.openInventory(inventory);
        }
        
        public Inventory getInventory() {
            return inventory;
        }
    }
}
