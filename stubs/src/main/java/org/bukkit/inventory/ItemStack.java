// Stand-in for the Minecraft server (Bukkit API): a stack of one material with its item meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
  private final Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) { this(type, 1); }

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }
  public boolean hasItemMeta() { return meta != null; }

  /** A copy of the meta: changes count once set back with setItemMeta. */
  public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

  public boolean setItemMeta(ItemMeta itemMeta) {
    meta = itemMeta == null ? null : itemMeta.clone();
    return true;
  }

  public boolean isSimilar(ItemStack other) {
    return other != null && type == other.type && Objects.equals(meta, other.meta);
  }

  @Override public ItemStack clone() {
    ItemStack copy = new ItemStack(type, amount);
    copy.setItemMeta(meta);
    return copy;
  }

  @Override public String toString() {
    return type + (amount > 1 ? " x" + amount : "") + (meta == null ? "" : " " + meta);
  }
}
