/*
 * Refreshes a player's stored profile on both join and quit. It asks StorageService for the
 * profile, then calls touch, which records the current name, sets lastSeen to now and marks the
 * profile dirty.
 */
package com.lorvivel.trustify.listener;

import com.lorvivel.trustify.service.StorageService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerListener implements Listener {
    private final StorageService storage;

    public PlayerListener(StorageService storage) {
        this.storage = storage;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The lambda runs when the future completes, which may be after this handler returns. The
        // name is read from the player at that moment.
        storage.profile(event.getPlayer()).thenAccept(profile -> profile.touch(event.getPlayer().getName()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        storage.profile(event.getPlayer()).thenAccept(profile -> profile.touch(event.getPlayer().getName()));
    }
}
