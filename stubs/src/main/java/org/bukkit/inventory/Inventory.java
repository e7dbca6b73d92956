// Stand-in for the Minecraft server (Bukkit API): a titled row of slots, such as a chest menu.
package org.bukkit.inventory;

public class Inventory {
  private final ItemStack[] slots;
  private final String title;

  public Inventory(int size, String title) {
    this.slots = new ItemStack[size];
    this.title = title;
  }

  public int getSize() { return slots.length; }
  public String getTitle() { return title; }
  public ItemStack getItem(int slot) { return slots[slot]; }
  public void setItem(int slot, ItemStack item) { slots[slot] = item; }

  /** The title, then a line per filled slot. */
  @Override public String toString() {
    StringBuilder text = new StringBuilder("\"" + title + "\"");
    for (int slot = 0; slot < slots.length; slot++) {
      if (slots[slot] != null) text.append("\n  ").append(slot).append(' ').append(slots[slot]);
    }
    return text.toString();
  }
}
