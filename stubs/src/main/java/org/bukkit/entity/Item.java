// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
