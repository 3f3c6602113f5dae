/*
 * Bukkit event reporting a player and an action type string. It has no Cancellable, so listeners
 * can react but not veto. The one static HandlerList is returned by both getHandlers and
 * getHandlerList, as Bukkit requires.
 */
package com.lorvivel.trustify.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class DangerousActionDetectedEvent extends Event {
   private static final HandlerList HANDLERS = new HandlerList(); private final Player player; private final String actionType;
   public DangerousActionDetectedEvent(Player player, String actionType) { this.player = player; this.actionType = actionType; }
   public Player player() { return player; } public String actionType() { return actionType; }
   @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
