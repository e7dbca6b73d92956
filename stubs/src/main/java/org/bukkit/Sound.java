// Stand-in for the Minecraft server (Bukkit API): the sounds MachinaWards plays.
package org.bukkit;

public enum Sound { ENTITY_EXPERIENCE_ORB_PICKUP }
