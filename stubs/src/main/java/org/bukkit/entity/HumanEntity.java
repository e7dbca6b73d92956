// Stand-in for the Minecraft server (Bukkit API): a human entity, such as a player clicking an inventory.
package org.bukkit.entity;

public interface HumanEntity extends Entity {}
