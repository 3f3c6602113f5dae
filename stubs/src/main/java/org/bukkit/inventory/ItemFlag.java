// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS, HIDE_ATTRIBUTES }
