// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    InventoryHolder getHolder();
}
