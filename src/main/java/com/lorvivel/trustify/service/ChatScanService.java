/*
 * Rates chat messages against four keyword lists from the chat module config, checked in the order
 * scam, negative, positive, question. The first list that matches decides the TrustifyService
 * action. Scam and toxic matches also fire DangerousActionDetectedEvent. A per-player "chat-scan"
 * cooldown allows at most one scan per window, and the matching itself runs as a scheduled
 * main-thread task. The time spent is recorded in PerformanceService.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.api.event.DangerousActionDetectedEvent;
import com.lorvivel.trustify.config.ConfigService;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChatScanService {
    private final JavaPlugin plugin;
    private final ConfigService config;
    private final TrustifyService scores;
    private final CooldownService cooldowns;
    private final PerformanceService performance;

    public ChatScanService(JavaPlugin plugin, ConfigService config, TrustifyService scores, CooldownService cooldowns, PerformanceService performance) {
        this.plugin = plugin;
        this.config = config;
        this.scores = scores;
        this.cooldowns = cooldowns;
        this.performance = performance;
    }

    public void scan(Player player, String raw) {
        // A disabled module or the bypass permission ends the scan before any timing or cooldown
        // work.
        if (!config.chatModule().getBoolean("enabled", true) || player.hasPermission("trustify.chat.bypass")) {
            return;
        }
        long started = System.nanoTime();
        String message = raw.toLowerCase(Locale.ROOT);
        // Messages shorter than the minimum (default 3 characters) and anything starting with "/"
        // are not scanned.
        if (message.length() < config.chatModule().getInt("minimum-message-length", 3) || message.startsWith("/")) {
            return;
        }
        // The default of 5 seconds gives 5000 ms. The cooldown is marked before any matching, so a
        // message that contains no keyword still uses up the window.
        long ms = config.chatModule().getLong("cooldown-seconds", 5L) * 1000L;
        if (!cooldowns.ready(player.getUniqueId(), "chat-scan", ms)) {
            return;
        }
        cooldowns.mark(player.getUniqueId(), "chat-scan", ms);
        // Keyword matching, score changes and event calls run inside this task on the scheduler's
        // main thread, on a later tick, rather than in the calling thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (contains(message, config.chatModule().getStringList("scam-keywords"))) {
                scores.applyAction(player, "scam-warning", "Scam pattern in chat");
                Bukkit.getPluginManager().callEvent(new DangerousActionDetectedEvent(player, "scam-warning"));
                return;
            }
            if (contains(message, config.chatModule().getStringList("negative-keywords"))) {
                scores.applyAction(player, "toxic-chat", "Toxic chat keyword");
                Bukkit.getPluginManager().callEvent(new DangerousActionDetectedEvent(player, "toxic-chat"));
                return;
            }
            if (contains(message, config.chatModule().getStringList("positive-keywords"))) {
                scores.applyAction(player, "welcome-newbie", "Positive community chat");
                return;
            }
            if (contains(message, config.chatModule().getStringList("question-keywords"))) {
                scores.applyAction(player, "answer-question", "Helpful chat answer");
            }
        });
        // The recorded time covers only the checks and the scheduling, not the keyword matching
        // that runs later in the task.
        performance.recordChatScan(System.nanoTime() - started);
    }

    /**
     * Uses a case-insensitive substring match, so the keyword "free" also matches "freedom". Blank
     * keywords are skipped because every message contains the empty string.
     */
    private boolean contains(String message, List<String> keywords) {
        for (String keyword : keywords) {
            if (!keyword.isBlank() && message.contains(keyword.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
