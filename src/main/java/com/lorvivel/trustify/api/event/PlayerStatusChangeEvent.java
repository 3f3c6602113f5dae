/*
 * Bukkit event announcing that a player's status label moved from oldStatus to newStatus, both
 * plain strings. The ScoreType tells listeners whether the labels belong to the trustify, trust or
 * karma scale. It uses Event's default constructor, so it is synchronous and must be fired on the
 * main thread, and it cannot be cancelled.
 */
package com.lorvivel.trustify.api.event;

import com.lorvivel.trustify.model.ScoreType;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class PlayerStatusChangeEvent extends Event {
   private static final HandlerList HANDLERS = new HandlerList(); private final UUID playerUuid; private final ScoreType scoreType; private final String oldStatus; private final String newStatus;
   public PlayerStatusChangeEvent(UUID playerUuid, ScoreType scoreType, String oldStatus, String newStatus) { this.playerUuid = playerUuid; this.scoreType = scoreType; this.oldStatus = oldStatus; this.newStatus = newStatus; }
   public UUID playerUuid() { return playerUuid; } public ScoreType scoreType() { return scoreType; } public String oldStatus() { return oldStatus; } public String newStatus() { return newStatus; }
   @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
