// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.event;

/** A plain per-event-type holder; the stand-in plug-in manager keeps the registered handlers itself. */
public class HandlerList {
    public HandlerList() {}
}
