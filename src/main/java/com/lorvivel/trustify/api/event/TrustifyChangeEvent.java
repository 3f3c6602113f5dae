/*
 * Bukkit event carrying a player's trustify score before and after a change, with the reason text
 * and the player's UUID. It has the same shape as the trust and karma events: a listener that sees
 * an oldScore of 3 and a newScore of 5 knows the score rose by 2.
 */
package com.lorvivel.trustify.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class TrustifyChangeEvent extends Event {
   private static final HandlerList HANDLERS = new HandlerList(); private final UUID playerUuid; private final double oldScore; private final double newScore; private final String reason;
   public TrustifyChangeEvent(UUID playerUuid, double oldScore, double newScore, String reason) { this.playerUuid = playerUuid; this.oldScore = oldScore; this.newScore = newScore; this.reason = reason; }
   public UUID playerUuid() { return playerUuid; } public double oldScore() { return oldScore; } public double newScore() { return newScore; } public String reason() { return reason; }
   @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
