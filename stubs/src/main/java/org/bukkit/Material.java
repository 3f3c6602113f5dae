// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

import java.util.Locale;

/** Only the materials the plug-in's code and bundled YAML files name. */
public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, OAK_LOG, TORCH, COAL, POPPY, BREAD, COOKED_BEEF, GOLDEN_APPLE, CAKE, POISONOUS_POTATO, ROTTEN_FLESH, SPIDER_EYE,
    PLAYER_HEAD, SKELETON_SKULL, WITHER_SKELETON_SKULL, BOOK, WRITABLE_BOOK, KNOWLEDGE_BOOK, PAPER, MAP, FILLED_MAP, NAME_TAG,
    ARROW, BARRIER, CLOCK, COMPASS, SPYGLASS, EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT, NETHER_STAR, HEART_OF_THE_SEA,
    AMETHYST_SHARD, GLOW_INK_SAC, EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING, CHEST, ENDER_CHEST, HOPPER, ANVIL, BEACON, LECTERN, BELL,
    COMMAND_BLOCK, STRUCTURE_VOID, REDSTONE, REPEATER, COMPARATOR, OAK_DOOR, OAK_SIGN, SUNFLOWER,
    LIME_DYE, RED_DYE, GREEN_DYE, YELLOW_DYE, GRAY_DYE, LIME_WOOL, RED_WOOL,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    SHIELD, BOW, WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, STONE_PICKAXE, IRON_PICKAXE;

    /** Case-insensitive, accepts a "minecraft:" prefix and spaces for underscores; null for unknown names. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring(10);
        key = key.replaceAll("\\s+", "_");
        for (Material m : values()) if (m.name().equals(key)) return m;
        return null;
    }

}
