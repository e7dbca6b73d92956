package com.cybetra.wards.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Utility class for menu creation and layout management
 * Provides consistent patterns for menu design
 */
public class MenuUtils {
    
    // Common inventory sizes
    public static final int INVENTORY_SMALL = 9;    // 1 row
    public static final int INVENTORY_MEDIUM = 18;  // 2 rows
    public static final int INVENTORY_LARGE = 27;   // 3 rows
    public static final int INVENTORY_XL = 36;      // 4 rows
    public static final int INVENTORY_XXL = 45;     // 5 rows
    public static final int INVENTORY_MAX = 54;     // 6 rows
    
    // Common padding and margins
    public static final int PADDING_LEFT = 1;
    public static final int PADDING_RIGHT = 7;
    public static final int PADDING_TOP = 1;
    public static final int PADDING_BOTTOM = 7;
    
    // Common center positions
    public static final int CENTER_9 = 4;           // 9-slot inventory
    /**
     * Every preset centre sits in column 4, the middle of a 9-wide row; for example 31 = row 3 * 9
     * + 4 and 22 = row 2 * 9 + 4. For 18 slots, 13 lands in the second row.
     */
    public static final int CENTER_18 = 13;         // 18-slot inventory
    public static final int CENTER_27 = 13;         // 27-slot inventory
    public static final int CENTER_36 = 22;         // 36-slot inventory
    public static final int CENTER_45 = 22;         // 45-slot inventory
    public static final int CENTER_54 = 31;         // 54-slot inventory
    
    // Standard menu icons
    public static final Material ICON_BACK = Material.ARROW;
    public static final Material ICON_CLOSE = Material.BARRIER;
    public static final Material ICON_INFO = Material.BOOK;
    public static final Material ICON_SETTINGS = Material.COMPARATOR;
    public static final Material ICON_WARD = Material.BEACON;
    public static final Material ICON_PROTECTION = Material.SHIELD;
    public static final Material ICON_ALERTS = Material.BELL;
    public static final Material ICON_MEMBERS = Material.PLAYER_HEAD;
    public static final Material ICON_HISTORY = Material.BOOK;
    public static final Material ICON_AREA = Material.GLASS;
    public static final Material ICON_TOGGLE = Material.LEVER;
    
    // Protection setting icons
    public static final Material ICON_BLOCK_PLACE = Material.BRICKS;
    public static final Material ICON_BLOCK_BREAK = Material.DIAMOND_PICKAXE;
    public static final Material ICON_INTERACT = Material.CHEST;
    public static final Material ICON_EXPLOSION = Material.TNT;
    public static final Material ICON_FIRE = Material.FLINT_AND_STEEL;
    public static final Material ICON_PVP = Material.DIAMOND_SWORD;
    public static final Material ICON_MOB_SPAWN = Material.ZOMBIE_HEAD;
    public static final Material ICON_REDSTONE = Material.REDSTONE;
    
    // Alert setting icons
    public static final Material ICON_TELEPORT = Material.ENDER_PEARL;
    public static final Material ICON_TITLE = Material.NAME_TAG;
    public static final Material ICON_ACTIONBAR = Material.PAPER;
    public static final Material ICON_CHAT = Material.WRITABLE_BOOK;
    public static final Material ICON_SOUND = Material.NOTE_BLOCK;
    public static final Material ICON_CUSTOM_MESSAGE = Material.OAK_SIGN;
    
    // Status icons
    public static final Material ICON_ENABLED = Material.LIME_STAINED_GLASS;
    public static final Material ICON_DISABLED = Material.RED_STAINED_GLASS;
    public static final Material ICON_PENDING = Material.YELLOW_STAINED_GLASS;
    
    // Color codes for different menu types
    public static final String COLOR_PRIMARY = "&#3B82F6";
    public static final String COLOR_SECONDARY = "&#8B5CF6";
    public static final String COLOR_SUCCESS = "&#10B981";
    public static final String COLOR_WARNING = "&#F59E0B";
    public static final String COLOR_ERROR = "&#EF4444";
    public static final String COLOR_INFO = "&#06B6D4";
    public static final String COLOR_NEUTRAL = "&#6B7280";
    public static final String COLOR_ACCENT = "&#F97316";
    public static final String COLOR_PREMIUM = "&#FCD34D";
    public static final String COLOR_ULTIMATE = "&#EC4899";
    
    /**
     * Get the center slot for a given inventory size
     * @param inventorySize The size of the inventory
     * @return The center slot position
     */
    public static int getCenterPosition(int inventorySize) {
        // The case labels must stay compile-time constants, which is why the sizes are static
        // final literals.
        switch (inventorySize) {
            case INVENTORY_SMALL: return CENTER_9;
            case INVENTORY_MEDIUM: return CENTER_18;
            case INVENTORY_LARGE: return CENTER_27;
            case INVENTORY_XL: return CENTER_36;
            case INVENTORY_XXL: return CENTER_45;
            case INVENTORY_MAX: return CENTER_54;
            // Any other size falls back to half the slot count, which need not be column 4; for
            // example 20 gives slot 10, in row 1 at column 1.
            default: return inventorySize / 2;
        }
    }
    
    /**
     * Create a centered layout for a group of items
     * @param inventorySize The size of the inventory
     * @param itemCount The number of items to center
     * @return A list of slot positions for the items
     */
    public static List<Integer> createCenteredLayout(int inventorySize, int itemCount) {
        List<Integer> positions = new ArrayList<>();
        int center = getCenterPosition(inventorySize);
        
        // Only 1 to 5 items get positions; 0 or 6 and more return an empty list. Slots are two
        // apart, so neighbouring items always have a gap between them. With centre 13, three items
        // give 11, 13 and 15, and four give 10, 12, 14 and 16.
        if (itemCount == 1) {
            positions.add(center);
        } else if (itemCount == 2) {
            positions.add(center - 1);
            positions.add(center + 1);
        } else if (itemCount == 3) {
            positions.add(center - 2);
            positions.add(center);
            positions.add(center + 2);
        } else if (itemCount == 4) {
            positions.add(center - 3);
            positions.add(center - 1);
            positions.add(center + 1);
            positions.add(center + 3);
        } else if (itemCount == 5) {
            // No bounds check is made; with centre 4 the five slots span 0 to 8, so the caller
            // must choose a size whose centre has room.
            positions.add(center - 4);
            positions.add(center - 2);
            positions.add(center);
            positions.add(center + 2);
            positions.add(center + 4);
        }
        
        return positions;
    }
    
    /**
     * Create a grid layout for items
     * @param inventorySize The size of the inventory
     * @param rows The number of rows to use
     * @param columns The number of columns to use
     * @param startRow The starting row
     * @return A list of slot positions for the grid
     */
    public static List<Integer> createGridLayout(int inventorySize, int rows, int columns, int startRow) {
        List<Integer> positions = new ArrayList<>();
        
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Column 0 is always skipped. For example startRow 1, row 0, col 0 gives 10. A col
                // of 8 or more spills into the next row.
                int position = (startRow + row) * 9 + (1 + col); // Start at column 1 for padding
                // Slots past the end are dropped, so the list can be shorter than rows * columns.
                if (position < inventorySize) {
                    positions.add(position);
                }
            }
        }
        
        return positions;
    }
    
    /**
     * Create a border layout (items around the edges)
     * @param inventorySize The size of the inventory
     * @return A list of slot positions for the border
     */
    public static List<Integer> createBorderLayout(int inventorySize) {
        List<Integer> positions = new ArrayList<>();
        // Integer division drops any partial row. The top row is always added, so even a size
        // under 9 yields slots 0 to 8.
        int rows = inventorySize / 9;
        
        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            positions.add(i);
            // The list alternates top and bottom slots; for 27 slots it starts 0, 18, 1, 19.
            if (rows > 1) {
                positions.add((rows - 1) * 9 + i);
            }
        }
        
        // Left and right columns
        for (int row = 1; row < rows - 1; row++) {
            positions.add(row * 9);     // Left column
            positions.add(row * 9 + 8); // Right column
        }
        
        return positions;
    }
    
    /**
     * Create a standard button item
     * @param material The item material
     * @param displayName The display name
     * @param lore The lore lines
     * @param actionKey The action key for the button
     * @param plugin The plugin instance
     * @return The created ItemStack
     */
    public static ItemStack createButton(Material material, String displayName, List<String> lore, String actionKey, Plugin plugin) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        // When the item has no meta, it comes back without name, lore or action.
        if (meta != null) {
            // Set colorized display name
            meta.setDisplayName(ColorUtils.colorize(displayName));
            
            // Set colorized lore
            if (lore != null) {
                // A null lore leaves the item's existing lore alone instead of clearing it.
                List<String> coloredLore = new ArrayList<>();
                for (String line : lore) {
                    coloredLore.add(ColorUtils.colorize(line));
                }
                meta.setLore(coloredLore);
            }
            
            // Add action key for click handling using PersistentDataContainer
            if (actionKey != null) {
                // The click handler must read this same plugin-namespaced "action" key. A non-null
                // actionKey needs a non-null plugin; callers here pass a null plugin only with a
                // null actionKey.
                meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "action"), PersistentDataType.STRING, actionKey);
            }
            
            // Changes to the meta reach the item only once it is written back here.
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Create a toggle button item
     * @param enabled Whether the toggle is enabled
     * @param featureName The base name
     * @param description The description
     * @param actionKey The action key
     * @param plugin The plugin instance
     * @return The created ItemStack
     */
    public static ItemStack createToggleButton(boolean enabled, String featureName, String description, String actionKey, Plugin plugin) {
        // Material and status text both follow the same flag, so the glass colour always matches
        // the label.
        Material material = enabled ? ICON_ENABLED : ICON_DISABLED;
        String status = enabled ? "&aENABLED" : "&cDISABLED";
        String statusIcon = enabled ? DesignSystem.ICON_CHECK : DesignSystem.ICON_CROSS;
        
        List<String> lore = new ArrayList<>();
        lore.add(DesignSystem.bodyLight(description));
        lore.add("");
        lore.add(enabled ? DesignSystem.statusEnabled("Status: " + status) : DesignSystem.statusDisabled("Status: " + status));
        lore.add(DesignSystem.bodyLight("Click to toggle"));
        
        return createButton(material, statusIcon + " " + featureName, lore, actionKey, plugin);
    }
    
    /**
     * Create an info item
     * @param title The title
     * @param info The information lines
     * @param plugin The plugin instance
     * @return The created ItemStack
     */
    public static ItemStack createInfoItem(String title, List<String> info, Plugin plugin) {
        List<String> lore = new ArrayList<>();
        lore.add(DesignSystem.separator());
        // info must not be null. An empty list gives a lore of just the two separators.
        for (String line : info) {
            lore.add(DesignSystem.bodyLight(line));
        }
        lore.add(DesignSystem.separator());
        
        // No action key is set, so this item carries no action tag.
        return createButton(ICON_INFO, DesignSystem.heading(title), lore, null, plugin);
    }
    
    /**
     * Create a navigation button
     * @param material The material
     * @param text The button text
     * @param actionKey The action key
     * @param plugin The plugin instance
     * @return The created ItemStack
     */
    public static ItemStack createNavigationButton(Material material, String text, String actionKey, Plugin plugin) {
        return createButton(material, DesignSystem.secondaryButton(text), null, actionKey, plugin);
    }
    
    /**
     * Menu theme configuration
     */
    public static class MenuTheme {
        /**
         * The preset themes hold "&#RRGGBB" strings, and the create methods prepend them directly
         * to the item names.
         */
        public final String primaryColor;
        public final String secondaryColor;
        public final String accentColor;
        public final String backgroundColor;
        
        public MenuTheme(String primary, String secondary, String accent, String background) {
            this.primaryColor = primary;
            this.secondaryColor = secondary;
            this.accentColor = accent;
            this.backgroundColor = background;
        }
        
        public static final MenuTheme MODERN = new MenuTheme(
            COLOR_PRIMARY, COLOR_SECONDARY, COLOR_ACCENT, COLOR_NEUTRAL
        );
        
        public static final MenuTheme PREMIUM = new MenuTheme(
            COLOR_PREMIUM, COLOR_ACCENT, COLOR_ULTIMATE, COLOR_NEUTRAL
        );
        
        public static final MenuTheme DARK = new MenuTheme(
            COLOR_SECONDARY, COLOR_PRIMARY, COLOR_ACCENT, "&#1F2937"
        );
        
        public static final MenuTheme NATURE = new MenuTheme(
            COLOR_SUCCESS, COLOR_INFO, COLOR_WARNING, COLOR_NEUTRAL
        );
    }
    
    /**
     * Create a consistent border item
     * @param theme The menu theme
     * @return The border item
     */
    public static ItemStack createBorderItem(MenuTheme theme) {
        // A null plugin is accepted here only because no action key is written.
        return createButton(Material.BLACK_STAINED_GLASS_PANE, theme.backgroundColor + "▎", null, null, null);
    }
    
    /**
     * Create a section header item
     * @param text The section text
     * @param theme The menu theme
     * @return The header item
     */
    public static ItemStack createSectionHeader(String text, MenuTheme theme) {
        List<String> lore = new ArrayList<>();
        lore.add(DesignSystem.thinSeparator());
        lore.add(DesignSystem.bodyLight("Section: " + text));
        lore.add(DesignSystem.thinSeparator());
        
        // text must not be null; toUpperCase uses the default locale.
        return createButton(ICON_INFO, theme.primaryColor + "▎ " + text.toUpperCase(), lore, null, null);
    }
    
    /**
     * Create a progress item
     * @param current Current progress
     * @param max Maximum progress
     * @param label Progress label
     * @param theme The menu theme
     * @return The progress item
     */
    public static ItemStack createProgressItem(int current, int max, String label, MenuTheme theme) {
        // The bar here is 10 wide; chat progress uses 20.
        String progressBar = DesignSystem.progressBarWithText(current, max, 10);
        List<String> lore = new ArrayList<>();
        lore.add(DesignSystem.bodyLight(label));
        lore.add("");
        lore.add(progressBar);
        
        return createButton(Material.EXPERIENCE_BOTTLE, theme.accentColor + "Progress: " + label, lore, null, null);
    }
}
