// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    String getDisplayName();
    void setDisplayName(String name);
    List<String> getLore();
    void setLore(List<String> lore);
    void addItemFlags(ItemFlag... flags);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    void setCustomModelData(Integer data);
    ItemMeta clone();
}
