package com.lorvivel.trustify.command;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Resolves a player argument of the commands.
 */
final class Players {
    private Players() {}

    /**
     * Returns an online player, or one who has played before, or null for any other name, so no
     * profile is made for a name that never joined.
     */
    @SuppressWarnings("deprecation")
    static OfflinePlayer find(String name) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) {
            return online;
        }
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        return offline.hasPlayedBefore() ? offline : null;
    }
}
