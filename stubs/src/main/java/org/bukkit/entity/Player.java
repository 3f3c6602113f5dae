// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;

public interface Player extends HumanEntity, OfflinePlayer {
    int getStatistic(Statistic statistic);
    boolean performCommand(String command);
    boolean canSee(Player player);
}
