// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
