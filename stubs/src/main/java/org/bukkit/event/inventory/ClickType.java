// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT;

    public boolean isRightClick() { return this == RIGHT; }
    public boolean isShiftClick() { return this == SHIFT_LEFT; }
}
