// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean hasPermission(String node);
    boolean isOp();
}
