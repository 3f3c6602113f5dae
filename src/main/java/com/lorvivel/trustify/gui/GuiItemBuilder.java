/*
 * Turns layout sections into inventory items. It reads material, amount, name, lore, glow, custom
 * model data and a skull owner, and renders text through MessageService with the caller's
 * placeholders. An item section can name a shared navigation section under "global.navigation".
 * Keys missing from the item are taken from that section before the item is built.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.config.MessageService;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class GuiItemBuilder {
    private final GuiConfigLoader loader;
    private final MessageService messages;

    public GuiItemBuilder(GuiConfigLoader loader, MessageService messages) {
        this.loader = loader;
        this.messages = messages;
    }

    public ItemStack background(Map<String, String> placeholders) {
        ConfigurationSection section = loader.section("global.background");
        // With no background section, a gray glass pane with a one-space name is used.
        String material = section == null ? "GRAY_STAINED_GLASS_PANE" : section.getString("material", "GRAY_STAINED_GLASS_PANE");
        String name = section == null ? " " : section.getString("name", " ");
        ItemStack item = new ItemStack(material(material));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(render(name, placeholders));
            item.setItemMeta(meta);
        }
        return item;
    }

    public ItemStack build(ConfigurationSection section, Map<String, String> placeholders, OfflinePlayer owner) {
        // A missing section gives a plain stone item rather than null, so callers can always place
        // something.
        if (section == null) {
            return new ItemStack(Material.STONE);
        }
        String navigation = section.getString("use-navigation", "");
        if (!navigation.isBlank()) {
            ConfigurationSection nav = loader.section("global.navigation." + navigation);
            if (nav != null) {
                // The merge writes the navigation keys into the item's own section, so they stay
                // in the loaded layout after this call.
                section = merged(section, nav);
            }
        }

        // Amounts below 1 become 1.
        ItemStack item = new ItemStack(material(section.getString("material", "STONE")), Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(render(section.getString("name", " "), placeholders));
        meta.setLore(messages.renderLore(section.get("lore"), placeholders));
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // Glow adds a level 1 unbreaking enchant and hides it, which shows the enchanted shine
        // without an enchant line.
        if (section.getBoolean("glow", false)) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        if (section.contains("custom-model-data")) {
            meta.setCustomModelData(section.getInt("custom-model-data"));
        }
        // The owner is applied only when the material gives skull meta and an owner was passed.
        if (meta instanceof SkullMeta skullMeta && owner != null) {
            skullMeta.setOwningPlayer(owner);
        }
        item.setItemMeta(meta);
        return item;
    }

    private ConfigurationSection merged(ConfigurationSection original, ConfigurationSection navigation) {
        // Keys set on the item win. Only keys the item lacks are copied.
        for (String key : navigation.getKeys(false)) {
            if (!original.contains(key)) {
                original.set(key, navigation.get(key));
            }
        }
        return original;
    }

    private Material material(String name) {
        // A null name or an unmatched name both give stone.
        Material material = Material.matchMaterial(name == null ? "STONE" : name);
        return material == null ? Material.STONE : material;
    }

    private String render(String input, Map<String, String> placeholders) {
        return messages.renderPlain(input, placeholders);
    }
}
