// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {}
