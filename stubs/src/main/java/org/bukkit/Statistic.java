// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit;

public enum Statistic { PLAY_ONE_MINUTE }
