// Stand-in for the Paper server API, written for this project.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, CHEST, BEACON, IRON_BLOCK, GLOWSTONE, EMERALD_BLOCK, BARRIER,
    RED_WOOL, BLUE_WOOL, WHITE_STAINED_GLASS, RED_STAINED_GLASS, BLUE_STAINED_GLASS,
    GOLDEN_AXE, GOLDEN_APPLE, IRON_SWORD, BOW, ARROW, TNT, BREAD, DIAMOND, TOTEM_OF_UNDYING;

    /** The material for a name such as "diamond" or "minecraft:diamond", or null. */
    public static Material matchMaterial(String name) {
        try { return valueOf(name.replaceFirst("^minecraft:", "").toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
