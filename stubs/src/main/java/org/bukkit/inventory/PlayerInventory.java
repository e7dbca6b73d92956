// Stand-in for the Minecraft server (Bukkit API): what a player carries, and the slot held in hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory extends Inventory {
  private static final int STACK = 64;
  private int held;

  public PlayerInventory(String owner) { super(36, owner + "'s inventory"); }

  public void setHeldItemSlot(int slot) { held = slot; }
  public int getHeldItemSlot() { return held; }
  public ItemStack getItemInMainHand() { return getItem(held); }

  /** Adds the items to similar stacks, then to empty slots; returns what did not fit. */
  public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int i = 0; i < items.length; i++) {
      ItemStack item = items[i].clone();
      for (int slot = 0; slot < getSize() && item.getAmount() > 0; slot++) {
        ItemStack there = getItem(slot);
        if (there == null) {
          setItem(slot, item.clone());
          item.setAmount(0);
        } else if (there.isSimilar(item)) {
          int moved = Math.min(STACK - there.getAmount(), item.getAmount());
          there.setAmount(there.getAmount() + moved);
          item.setAmount(item.getAmount() - moved);
        }
      }
      if (item.getAmount() > 0) left.put(i, item);
    }
    return left;
  }
}
