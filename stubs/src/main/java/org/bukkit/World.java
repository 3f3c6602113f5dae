// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    List<Player> getPlayers();
}
