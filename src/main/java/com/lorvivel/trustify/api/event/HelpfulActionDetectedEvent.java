/*
 * Bukkit event naming a helper, the player helped and an action type string. It uses Event's
 * default constructor, so it counts as synchronous and must be fired on the main server thread.
 * Because it does not implement Cancellable, it only informs listeners.
 */
package com.lorvivel.trustify.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class HelpfulActionDetectedEvent extends Event {
   private static final HandlerList HANDLERS = new HandlerList(); private final Player helper; private final Player target; private final String actionType;
   public HelpfulActionDetectedEvent(Player helper, Player target, String actionType) { this.helper = helper; this.target = target; this.actionType = actionType; }
   public Player helper() { return helper; } public Player target() { return target; } public String actionType() { return actionType; }
   @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
