// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
