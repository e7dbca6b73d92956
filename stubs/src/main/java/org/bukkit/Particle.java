// Stand-in for the Minecraft server (Bukkit API): the particles MachinaWards shows.
package org.bukkit;

public enum Particle { END_ROD, FIREWORK }
