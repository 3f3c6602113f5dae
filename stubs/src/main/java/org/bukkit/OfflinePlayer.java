// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    long getFirstPlayed();
    boolean isOp();
}
