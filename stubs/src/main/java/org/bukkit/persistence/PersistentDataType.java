// Stand-in for the Minecraft server (Bukkit API): the type of a value kept in a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
  PersistentDataType<String, String> STRING = () -> String.class;

  Class<C> getComplexType();
}
