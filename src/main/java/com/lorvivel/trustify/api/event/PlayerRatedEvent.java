/*
 * Bukkit event recording that one player rated another, with a RatingType and a numeric weight.
 * Both sides are given as UUIDs, so listeners must look up Player objects themselves if they need
 * them. The event is informational, since it does not implement Cancellable.
 */
package com.lorvivel.trustify.api.event;

import com.lorvivel.trustify.model.RatingType;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class PlayerRatedEvent extends Event {
   private static final HandlerList HANDLERS = new HandlerList(); private final UUID raterUuid; private final UUID targetUuid; private final RatingType ratingType; private final double weight;
   public PlayerRatedEvent(UUID raterUuid, UUID targetUuid, RatingType ratingType, double weight) { this.raterUuid = raterUuid; this.targetUuid = targetUuid; this.ratingType = ratingType; this.weight = weight; }
   public UUID raterUuid() { return raterUuid; } public UUID targetUuid() { return targetUuid; } public RatingType ratingType() { return ratingType; } public double weight() { return weight; }
   @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
