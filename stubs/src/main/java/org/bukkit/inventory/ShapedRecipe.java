// Stand-in for the Minecraft server (Bukkit API): a 3x3 crafting recipe: rows of ingredient letters, and the material of each letter.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
  private final NamespacedKey key;
  private final ItemStack result;
  private final Map<Character, Material> ingredients = new HashMap<>();
  private String[] rows;

  public ShapedRecipe(NamespacedKey key, ItemStack result) {
    this.key = key;
    this.result = result.clone();
  }

  @Override public NamespacedKey getKey() { return key; }
  @Override public ItemStack getResult() { return result.clone(); }

  public ShapedRecipe shape(String... shape) {
    rows = shape.clone();
    return this;
  }

  public ShapedRecipe setIngredient(char letter, Material material) {
    ingredients.put(letter, material);
    return this;
  }
}
