package com.cybetra.wards.gui;

import com.cybetra.wards.MachinaWards;
import com.cybetra.wards.RecipeLoader;
import com.cybetra.wards.util.ColorUtils;
import com.cybetra.wards.util.DesignSystem;
import com.cybetra.wards.util.MenuUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Ward shop GUI.
 * 
 * <p>Shows a card for each ward tier with its price, radius and alert settings,
 * and handles purchases through the economy.</p>
 */
public class ShopMenu {
    private final MachinaWards plugin;
    private final Inventory inventory;
    
    /**
     * Creates a new ShopMenu instance.
     * 
     * @param plugin The main plugin instance
     */
    public ShopMenu(MachinaWards plugin) {
        this.plugin = plugin;
        // Slot 53 is filled later, so this size must be at least 54 (six rows of nine).
        this.inventory = Bukkit.createInventory(null, MenuUtils.INVENTORY_MAX, "Ward Shop");
        // Items are built once, here, from the tiers loaded at this moment.
        setupItems();
    }
    
    /**
     * Sets up the shop items using the menu system.
     */
    private void setupItems() {
        // The border goes in first, so the header, info card and close button placed afterwards
        // replace any border item in the same slot.
        MenuUtils.MenuTheme theme = MenuUtils.MenuTheme.PREMIUM;
        
        // Setup border
        setupBorder(theme);
        
        // Setup header
        setupHeader(theme);
        
        // Setup ward showcase
        setupWardShowcase(theme);
        
        // Setup information section
        setupInformationSection(theme);
        
        // Setup navigation
        setupNavigation(theme);
    }
    
    /**
     * Set up border decoration.
     * 
     * @param theme Menu theme for consistent design
     */
    private void setupBorder(MenuUtils.MenuTheme theme) {
        List<Integer> borderPositions = MenuUtils.createBorderLayout(inventory.getSize());
        ItemStack borderItem = MenuUtils.createBorderItem(theme);
        
        for (int position : borderPositions) {
            inventory.setItem(position, borderItem);
        }
    }
    
    /**
     * Set up header section with title and description.
     * 
     * @param theme Menu theme for consistent design
     */
    private void setupHeader(MenuUtils.MenuTheme theme) {
        // Title header
        List<String> headerInfo = new ArrayList<>();
        headerInfo.add(DesignSystem.bodyLight("Welcome to the Ward Shop!"));
        headerInfo.add(DesignSystem.bodyLight("Choose your protection level"));
        headerInfo.add(DesignSystem.bodyLight("Each ward provides unique benefits"));
        
        ItemStack header = MenuUtils.createInfoItem("🏪 Ward Shop", headerInfo, plugin);
        // Slot 4 is the middle of the top row.
        inventory.setItem(4, header);
    }
    
    /**
     * Set up ward showcase section with tier cards.
     * 
     * @param theme Menu theme for consistent design
     */
    private void setupWardShowcase(MenuUtils.MenuTheme theme) {
        Map<String, RecipeLoader.WardTier> tiers = plugin.manager().getAllTiers();
        
        // Create grid layout for ward tiers
        List<Integer> showcasePositions = MenuUtils.createGridLayout(inventory.getSize(), 2, 4, 1);
        
        // Tiers are placed in the map's iteration order. Tiers beyond the number of grid positions
        // are not shown.
        int tierIndex = 0;
        for (Map.Entry<String, RecipeLoader.WardTier> entry : tiers.entrySet()) {
            if (tierIndex >= showcasePositions.size()) break;
            
            String tierName = entry.getKey();
            RecipeLoader.WardTier tier = entry.getValue();
            
            // Create tier card
            ItemStack tierCard = createTierCard(tierName, tier, theme);
            inventory.setItem(showcasePositions.get(tierIndex), tierCard);
            tierIndex++;
        }
    }
    
    /**
     * Create a tier card for shop display.
     * 
     * @param tierName Tier name
     * @param tier Ward tier configuration
     * @param theme Menu theme
     * @return Configured tier card item
     */
    private ItemStack createTierCard(String tierName, RecipeLoader.WardTier tier, MenuUtils.MenuTheme theme) {
        List<String> lore = new ArrayList<>();
        
        // Price information
        String priceColor = tier.price() >= 5000 ? "&#FCD34D" : 
                           tier.price() >= 2500 ? "&#F97316" : "&#10B981";
        // Two decimals, so 1234.5 shows as 1234.50. The separator follows the JVM default locale.
        lore.add(DesignSystem.bodyLight("Price: " + priceColor + "$" + String.format("%.2f", tier.price())));
        
        // Radius information
        lore.add(DesignSystem.bodyLight("Radius: &#06B6D4" + tier.radius() + " blocks"));
        
        // Notification status
        String alertStatus = tier.notifyEnabled() ? 
            DesignSystem.statusEnabled("Alerts: ENABLED") : 
            DesignSystem.statusDisabled("Alerts: DISABLED");
        lore.add(alertStatus);
        
        // Protection level
        int protectionLevel = tierName.equals("basic") ? 1 :
                           tierName.equals("advanced") ? 2 :
                           tierName.equals("premium") ? 3 : 4;
        lore.add(DesignSystem.bodyLight("Protection Level: &#F97316" + protectionLevel));
        
        lore.add("");
        lore.add(DesignSystem.bodyLight("Benefits:"));
        
        // Tier-specific benefits
        if (tier.radius() >= 32) {
            lore.add(DesignSystem.bodyLight("• &#EC4899Maximum protection coverage"));
        } else if (tier.radius() >= 24) {
            lore.add(DesignSystem.bodyLight("• &#FCD34DPremium protection features"));
        } else if (tier.radius() >= 16) {
            lore.add(DesignSystem.bodyLight("• &#F97316Enhanced security"));
        } else {
            lore.add(DesignSystem.bodyLight("• &#10B981Basic protection"));
        }
        
        lore.add("");
        lore.add(DesignSystem.emphasis("Click to purchase this ward!"));
        
        // Create the card from the tier's material with a tier-specific name
        ItemStack tierCard = new ItemStack(tier.resultMaterial());
        ItemMeta meta = tierCard.getItemMeta();
        // Unknown tiers still get a grey name built from the raw tier key.
        String displayName = switch (tierName) {
            case "basic" -> "&#6B7280Basic Ward";
            case "advanced" -> "&#10B981Advanced Ward";
            case "premium" -> "&#FCD34DPremium Ward";
            case "ultimate" -> "&#EC4899Ultimate Ward";
            default -> "&#6B7280" + tierName + " Ward";
        };
        meta.setDisplayName(ColorUtils.colorize(displayName));
        meta.setLore(lore);
        
        // Add persistent data
        meta.getPersistentDataContainer().set(plugin.actionKey(), PersistentDataType.STRING, "purchase");
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tier"), PersistentDataType.STRING, tierName);
        
        tierCard.setItemMeta(meta);
        return tierCard;
    }
    
    /**
     * Set up information section with ward usage details.
     * 
     * @param theme Menu theme for consistent design
     */
    private void setupInformationSection(MenuUtils.MenuTheme theme) {
        // Information panel
        List<String> info = new ArrayList<>();
        info.add(DesignSystem.bodyLight("Wards create protected areas that:"));
        info.add(DesignSystem.bodyLight("• Prevent unauthorized block placement"));
        info.add(DesignSystem.bodyLight("• Block unwanted interactions"));
        info.add(DesignSystem.bodyLight("• Provide intrusion alerts"));
        info.add(DesignSystem.bodyLight("• Allow member management"));
        info.add("");
        info.add(DesignSystem.bodyLight("Place a ward block to activate protection!"));
        
        ItemStack infoCard = MenuUtils.createInfoItem("ℹ Ward Information", info, plugin);
        // Slot 49 is the middle of the bottom row in a 54-slot inventory.
        inventory.setItem(49, infoCard);
    }
    
    /**
     * Set up navigation section with the close button.
     * 
     * @param theme Menu theme for consistent design
     */
    private void setupNavigation(MenuUtils.MenuTheme theme) {
        // Close button in bottom right
        ItemStack closeButton = MenuUtils.createButton(
            MenuUtils.ICON_CLOSE,
            DesignSystem.dangerButton("Close Shop"),
            null,
            "close",
            plugin
        );
        // Slot 53 is the last slot, the bottom-right corner.
        inventory.setItem(53, closeButton);
    }
    
    /**
     * Opens the shop menu for the specified player.
     * 
     * @param player The player to show the menu to
     */
    public void open(Player player) { 
        // Every viewer opened through this menu shares this one inventory instance.
        player.openInventory(inventory); 
    }
    
    /**
     * Gets the shop inventory.
     * 
     * @return The shop inventory
     */
    public Inventory getInventory() { 
        return inventory; 
    }
    
    /**
     * Handles ward purchase from the shop.
     * 
     * <p>Processes the purchase when a player clicks on a ward tier,
     * deducts money from their account and gives them the ward item.</p>
     * 
     * @param player The player making the purchase
     * @param tierName The name of the ward tier to purchase
     * @return True if purchase was successful, false otherwise
     */
    public boolean handlePurchase(Player player, String tierName) {
        // Check if economy is available
        Economy economy = plugin.economy();
        // A missing economy refuses the sale before anything is charged or given.
        if (economy == null) {
            player.sendMessage(ColorUtils.colorize("&cEconomy system not available!"));
            return false;
        }
        
        // Get tier configuration
        RecipeLoader.WardTier tier = plugin.manager().getTier(tierName);
        // An unknown tier name is rejected before any money is checked or taken.
        if (tier == null) {
            player.sendMessage(ColorUtils.colorize("&cInvalid ward tier!"));
            return false;
        }
        
        // Check if player has enough money
        double price = tier.price();
        // This balance check only gives an early message. The withdrawal result below still
        // decides whether the ward is handed out.
        if (!economy.has(player, price)) {
            player.sendMessage(ColorUtils.colorize("&cYou don't have enough money! You need &6$" + String.format("%.2f", price)));
            return false;
        }
        
        // Deduct money
        if (economy.withdrawPlayer(player, price).transactionSuccess()) {
            // Create ward item from RecipeLoader
            ItemStack wardItem = RecipeLoader.createWardItem(tierName, tier.resultMaterial(), tier.displayName());
            
            // Add tier information to persistent data
            ItemMeta meta = wardItem.getItemMeta();
            // The tier is stored under tierKey only when the item has meta. An item without meta
            // is still given, but without that tag.
            if (meta != null) {
                meta.getPersistentDataContainer().set(plugin.tierKey(), PersistentDataType.STRING, tierName);
                wardItem.setItemMeta(meta);
            }
            
            // Add item to player's inventory (or drop if full)
            player.getInventory().addItem(wardItem).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            
            // Send success message
            player.sendMessage(ColorUtils.colorize("&aSuccessfully purchased " + tier.displayName() + " for &6$" + String.format("%.2f", price)));
            // Items that did not fit in the inventory were already dropped at the player's feet,
            // so a full inventory does not lose a paid ward.
            player.sendMessage(ColorUtils.colorize("&7Place the ward block to activate protection!"));
            
            // True only after the money was taken and the item handed out or dropped.
            return true;
        } else {
            // A failed withdrawal gives nothing, and the player is asked to retry.
            player.sendMessage(ColorUtils.colorize("&cTransaction failed! Please try again."));
            return false;
        }
    }
}
