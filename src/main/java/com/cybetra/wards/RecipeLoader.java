/*
 * Builds ward items and their shaped crafting recipes from per-tier settings. A caller first hands
 * a tier map to loadTiers, then calls registerAll, which removes the recipe under each tier's key
 * before adding a fresh one for tiers that define a 3x3 grid of material names. Each crafted
 * result carries its tier name in the item's persistent data, and getTierFromItem reads it back
 * when given the same key. WardTier holds the per-tier values the recipes and items are built
 * from.
 */
package com.cybetra.wards;

import com.cybetra.wards.util.ColorUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Loads and registers custom crafting recipes for ward items based on config
 */
public class RecipeLoader {
  
  private final Plugin plugin;
  /**
   * Tier settings keyed by tier name. The name also forms the recipe key, so a tier called gold
   * registers as ward_gold under this plugin's namespace.
   */
  private final Map<String, WardTier> tiers;
  
  public RecipeLoader(Plugin plugin) {
    this.plugin = plugin;
    this.tiers = new ConcurrentHashMap<>();
  }
  
  /**
   * Load tiers from config
   */
  public void loadTiers(Map<String, WardTier> tierConfig) {
    // The map is replaced rather than merged, so tiers absent from the new map drop out.
    // ConcurrentHashMap rejects null keys and values, so a null entry in tierConfig makes putAll
    // throw after the clear.
    tiers.clear();
    tiers.putAll(tierConfig);
  }
  
  /**
   * Register all ward recipes
   */
  public void registerAll() {
    // First remove any existing recipes
    for (String tierName : tiers.keySet()) {
      NamespacedKey recipeKey = new NamespacedKey(plugin, "ward_" + tierName);
      // Removing first frees each key, so a repeated registerAll adds the recipe again under a key
      // that is no longer taken.
      plugin.getServer().removeRecipe(recipeKey);
    }
    
    // Register new recipes for tiers that have custom recipes
    for (Map.Entry<String, WardTier> entry : tiers.entrySet()) {
      String tierName = entry.getKey();
      WardTier tier = entry.getValue();
      
      // A null or empty recipe list means the tier gets no crafting recipe, and only its old
      // recipe is removed above.
      if (tier.customRecipe() != null && !tier.customRecipe().isEmpty()) {
        registerRecipe(tierName, tier);
      }
    }
  }
  
  /**
   * Register a single recipe
   */
  private void registerRecipe(String tierName, WardTier tier) {
    NamespacedKey recipeKey = new NamespacedKey(plugin, "ward_" + tierName);
    ItemStack result = createWardItem(tierName, tier.resultMaterial(), tier.displayName());
    
    ShapedRecipe recipe = new ShapedRecipe(recipeKey, result);
    
    // Parse custom recipe from config
    List<List<String>> recipeRows = tier.customRecipe();
    // Any malformed grid, row or material name logs a warning and returns before addRecipe. The
    // tier is then left with no recipe after the removal in registerAll.
    if (recipeRows.size() != 3) {
      plugin.getLogger().warning("Invalid recipe for tier " + tierName + ": must have exactly 3 rows");
      return;
    }
    
    // Build recipe shape
    StringBuilder shape = new StringBuilder();
    Map<Character, Material> ingredients = new ConcurrentHashMap<>();
    char currentChar = 'A';
    
    for (int i = 0; i < 3; i++) {
      List<String> row = recipeRows.get(i);
      if (row.size() != 3) {
        plugin.getLogger().warning("Invalid recipe row " + i + " for tier " + tierName + ": must have exactly 3 items");
        return;
      }
      
      for (int j = 0; j < 3; j++) {
        String materialName = row.get(j);
        // getMaterial matches the exact enum name, so lowercase or unknown names come back null.
        Material material = Material.getMaterial(materialName);
        if (material == null) {
          plugin.getLogger().warning("Invalid material " + materialName + " in recipe for tier " + tierName);
          return;
        }
        
        // Find existing char for this material or assign new one
        char existingChar = findExistingChar(ingredients, material);
        if (existingChar != '\0') {
          shape.append(existingChar);
        } else {
          ingredients.put(currentChar, material);
          shape.append(currentChar);
          currentChar++;
        }
      }
      // Newlines separate only the three rows, so the split below yields exactly three
      // three-letter strings.
      if (i < 2) shape.append('\n');
    }
    
    // Apply shape and ingredients
    recipe.shape(shape.toString().split("\n"));
    // Every letter in the shape has an entry here, since a letter is appended only after it is put
    // in the map or found in it.
    for (Map.Entry<Character, Material> ingredient : ingredients.entrySet()) {
      recipe.setIngredient(ingredient.getKey(), ingredient.getValue());
    }
    
    plugin.getServer().addRecipe(recipe);
    plugin.getLogger().info("Registered recipe for tier: " + tierName);
  }
  
  /**
   * Find if this material is already used with a character
   */
  private char findExistingChar(Map<Character, Material> ingredients, Material material) {
    for (Map.Entry<Character, Material> entry : ingredients.entrySet()) {
      if (entry.getValue() == material) {
        return entry.getKey();
      }
    }
    // '\0' signals no match. Assigned letters start at 'A', so they cannot be confused with it.
    return '\0';
  }
  
  /**
   * Create ward item with a colored display name
   */
  public static ItemStack createWardItem(String tier, Material material, String displayName) {
    ItemStack item = new ItemStack(material);
    // Without meta the item is returned plain, with no display name and no tier tag.
    ItemMeta meta = item.getItemMeta();
    
    if (meta != null) {
      // Set display name with colors
      meta.setDisplayName(ColorUtils.colorize(displayName));
      // Stores the tier name as a string, so getTierFromItem can recover it from a crafted item
      // when given the same key.
      meta.getPersistentDataContainer().set(MachinaWards.get().tierKey(), PersistentDataType.STRING, tier);
      
      item.setItemMeta(meta);
    }
    
    return item;
  }
  
  /**
   * Get tier from item meta
   */
  public static String getTierFromItem(ItemStack item, NamespacedKey tierKey) {
    // Returns null for a missing item, for an item without meta, or for one whose container has no
    // string under tierKey.
    if (item == null || !item.hasItemMeta()) return null;
    
    ItemMeta meta = item.getItemMeta();
    if (meta == null) return null;
    
    PersistentDataContainer container = meta.getPersistentDataContainer();
    return container.get(tierKey, PersistentDataType.STRING);
  }
  
  /**
   * Ward tier configuration
   */
  public static class WardTier {
    /**
     * Per-tier values. customRecipe is three rows of three material names, read in that order by
     * registerRecipe.
     */
    private final String displayName;
    private final Material resultMaterial;
    private final double price;
    private final int radius;
    private final boolean notify;
    private final List<List<String>> customRecipe;
    
    public WardTier(String displayName, Material resultMaterial, double price, 
                   int radius, boolean notify, List<List<String>> customRecipe) {
      this.displayName = displayName;
      this.resultMaterial = resultMaterial;
      this.price = price;
      this.radius = radius;
      this.notify = notify;
      this.customRecipe = customRecipe;
    }
    
    public String displayName() { return displayName; }
    public Material resultMaterial() { return resultMaterial; }
    public double price() { return price; }
    public int radius() { return radius; }
    public boolean notifyEnabled() { return notify; }
    public List<List<String>> customRecipe() { return customRecipe; }
  }
}
