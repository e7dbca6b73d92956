// Stand-in for the Minecraft server (Bukkit API): what a player did with a block.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK }
