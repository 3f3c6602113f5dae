/*
 * A Bukkit listener that passes each uncancelled chat message, together with its sender, to
 * ChatScanService.scan.
 */
package com.lorvivel.trustify.listener;

import com.lorvivel.trustify.service.ChatScanService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatListener implements Listener {
    private final ChatScanService scanner;

    public ChatListener(ChatScanService scanner) {
        this.scanner = scanner;
    }

    /**
     * ignoreCancelled skips messages that another handler has already cancelled.
     * AsyncPlayerChatEvent can fire off the main server thread, so scan runs on whatever thread
     * delivered the event.
     */
    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        scanner.scan(event.getPlayer(), event.getMessage());
    }
}
