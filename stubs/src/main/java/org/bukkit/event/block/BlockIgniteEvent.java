// Stand-in for the Minecraft server (Bukkit API): a block catches fire.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockIgniteEvent extends Event {
  private final Block block;

  public BlockIgniteEvent(Block block) { this.block = block; }

  public Block getBlock() { return block; }
}
