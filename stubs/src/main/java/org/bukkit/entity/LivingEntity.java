// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    Player getKiller();
}
