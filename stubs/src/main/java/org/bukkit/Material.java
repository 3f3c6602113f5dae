// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

import java.util.Locale;

/** Only the materials the plug-in's code, its bundled YAML files and its tests name. */
public enum Material {
    STONE, COBBLESTONE, DIRT, OAK_LOG, TORCH, COAL, POPPY, BREAD, COOKED_BEEF, GOLDEN_APPLE, POISONOUS_POTATO, ROTTEN_FLESH, SPIDER_EYE,
    PLAYER_HEAD, BOOK, WRITABLE_BOOK, KNOWLEDGE_BOOK, PAPER, NAME_TAG, ARROW, BARRIER, CLOCK, EMERALD, DIAMOND, GOLD_INGOT, IRON_INGOT,
    NETHER_STAR, TOTEM_OF_UNDYING, CHEST, ENDER_CHEST, ANVIL, BELL, COMMAND_BLOCK, REDSTONE, REPEATER, COMPARATOR, LIME_DYE, LIME_WOOL,
    RED_WOOL, GRAY_STAINED_GLASS_PANE, SHIELD, WOODEN_SWORD, STONE_PICKAXE, IRON_PICKAXE;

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
