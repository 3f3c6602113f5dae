// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    /** The amount shows nowhere in the stand-in, so it is not kept. */
    public ItemStack(Material type, int amount) { this.type = type; }

    public Material getType() { return type; }

    /** A copy of the item's meta (PLAYER_HEAD gives a SkullMeta). */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        // Every type, AIR included, gets fresh meta here, whereas Bukkit gives null for AIR.
        return type == Material.PLAYER_HEAD ? new Skull() : new Meta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true, even for meta that does not suit the type, where Bukkit returns false.
        return true;
    }

    private static class Meta implements ItemMeta {
        String name;
        List<String> lore;
        EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
        Map<Enchantment, Integer> enchants = new HashMap<>();
        Integer model;

        public String getDisplayName() { return name == null ? "" : name; }
        public void setDisplayName(String name) { this.name = name; }
        public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
        /**
         * The restriction flag is ignored, so any level is stored; Bukkit refuses out-of-range
         * levels when it is false.
         */
        public boolean addEnchant(Enchantment e, int level, boolean ignore) { return !Integer.valueOf(level).equals(enchants.put(e, level)); }
        public void setCustomModelData(Integer data) { model = data; }

        public Meta clone() {
            try {
                Meta m = (Meta) super.clone();
                m.lore = getLore();
                m.flags = EnumSet.copyOf(flags);
                m.enchants = new HashMap<>(enchants);
                return m;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The owner shows nowhere in the stand-in, so it is not kept. */
    private static final class Skull extends Meta implements SkullMeta {
        public boolean setOwningPlayer(OfflinePlayer owner) { return true; }
        public Skull clone() { return (Skull) super.clone(); }
    }
}
