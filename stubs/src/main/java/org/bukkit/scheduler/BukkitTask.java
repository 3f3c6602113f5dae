// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
