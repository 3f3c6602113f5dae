// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final String message;
    private boolean cancel;

    /**
     * The recipient set is dropped, whereas Bukkit keeps it for getRecipients.
     */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) { super(who, async); this.message = message; }

    public String getMessage() { return message; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
