// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
    @Override SkullMeta clone();
}
