/*
 * Feeds item drops and pickups into HelpDetectionService. Each uncancelled drop is recorded with
 * the player who dropped it, and each uncancelled pickup by a player is passed on with the player
 * who picked it up.
 */
package com.lorvivel.trustify.listener;

import com.lorvivel.trustify.service.HelpDetectionService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

public final class HelpListener implements Listener {
    private final HelpDetectionService helpDetection;

    public HelpListener(HelpDetectionService helpDetection) {
        this.helpDetection = helpDetection;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        helpDetection.rememberDrop(event.getItemDrop(), event.getPlayer());
    }

    /**
     * Non-player entities can also pick up items.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        // Pickups by mobs and other non-player entities are ignored, and the pattern match binds
        // the Player for the handler call.
        if (event.getEntity() instanceof Player player) {
            helpDetection.handlePickup(event.getItem(), player);
        }
    }
}
