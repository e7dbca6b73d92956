// Stand-in for the Minecraft server (Bukkit API): the materials MachinaWards and its config.yml name.
package org.bukkit;

public enum Material {
  AIR, ARROW, BARRIER, BEACON, BELL, BLACK_STAINED_GLASS_PANE, BOOK, BRICKS, CHEST, COMPARATOR, CONDUIT,
  DIAMOND_PICKAXE, DIAMOND_SWORD, EMERALD, ENDER_PEARL, EXPERIENCE_BOTTLE, FLINT_AND_STEEL, GLASS, GREEN_CONCRETE,
  IRON_INGOT, LEVER, LIME_STAINED_GLASS, LODESTONE, MAGMA_BLOCK, NAME_TAG, NOTE_BLOCK, OAK_SIGN, PAPER, PLAYER_HEAD,
  REDSTONE, RED_CONCRETE, RED_STAINED_GLASS, RESPAWN_ANCHOR, SHIELD, TNT, WRITABLE_BOOK, YELLOW_STAINED_GLASS,
  ZOMBIE_HEAD;

  /** The material of that name, or null. */
  public static Material getMaterial(String name) {
    for (Material material : values()) {
      if (material.name().equals(name)) return material;
    }
    return null;
  }
}
