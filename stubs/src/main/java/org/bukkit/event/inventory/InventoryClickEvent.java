// Stand-in for the Minecraft server (Bukkit API): a player clicks a slot of the open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
  private final HumanEntity whoClicked;
  private final Inventory inventory;
  private final int slot;

  public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int slot) {
    this.whoClicked = whoClicked;
    this.inventory = inventory;
    this.slot = slot;
  }

  public HumanEntity getWhoClicked() { return whoClicked; }
  public Inventory getInventory() { return inventory; }
  /**
   * Top inventory only; Bukkit reads the slot across the whole view.
   */
  public ItemStack getCurrentItem() { return inventory.getItem(slot); }
}
