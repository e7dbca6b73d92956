// Stand-in for the Minecraft server (Bukkit API): a player places the item in hand as a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {
  private final Block block;
  private final Player player;
  private final ItemStack itemInHand;

  public BlockPlaceEvent(Block block, Player player, ItemStack itemInHand) {
    this.block = block;
    this.player = player;
    this.itemInHand = itemInHand;
  }

  public Block getBlock() { return block; }
  public Player getPlayer() { return player; }
  public ItemStack getItemInHand() { return itemInHand; }
}
