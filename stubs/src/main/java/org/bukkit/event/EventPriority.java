// Stand-in for the Minecraft server (Bukkit API): the order in which handlers run, first to last.
package org.bukkit.event;

public enum EventPriority { HIGH, MONITOR }
