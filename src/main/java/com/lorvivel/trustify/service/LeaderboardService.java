/*
 * Keeps an in-memory top list per LeaderboardType, rebuilt off the main thread from
 * TrustifyRepository. Each entry is tagged with the display text of its status. start loads once
 * and then schedules a repeating async refresh. entries, rank and ageSeconds read whatever the
 * last successful refresh stored.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.database.TrustifyRepository;
import com.lorvivel.trustify.model.LeaderboardEntry;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.ScoreType;

import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class LeaderboardService {
    private final JavaPlugin plugin;
    private final ConfigService config;
    private final TrustifyRepository repository;
    private final StatusRegistry statuses;
    /**
     * Written by async refreshes and read from other threads, so access is synchronized. Each
     * type's list is replaced as a whole by an unmodifiable toList result.
     */
    private final Map<LeaderboardType, List<LeaderboardEntry>> cache = Collections.synchronizedMap(new EnumMap<>(LeaderboardType.class));
    /**
     * 0 means no refresh has succeeded yet.
     */
    private volatile long updatedAt;

    public LeaderboardService(JavaPlugin plugin, ConfigService config, TrustifyRepository repository, StatusRegistry statuses) {
        this.plugin = plugin;
        this.config = config;
        this.repository = repository;
        this.statuses = statuses;
    }

    public void start() {
        updateAsync();
        // The interval is at least 120 seconds. The default of 300 gives 6000 ticks.
        long seconds = Math.max(120L, config.config().getLong("performance.leaderboard-update-seconds", 300L));
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::updateAsync, seconds * 20L, seconds * 20L);
    }

    public void updateAsync() {
        // Calls from the main thread are moved to an async task. The async timer is already off
        // the main thread, so it refreshes directly.
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, this::updateNow);
        } else {
            updateNow();
        }
    }

    private void updateNow() {
        for (LeaderboardType type : LeaderboardType.values()) {
            try {
                // Takes up to leaderboard.max-entries rows (default 100). An SQLException for one
                // type keeps that type's previous list and moves on to the next type.
                cache.put(type, repository.top(type, config.config().getInt("leaderboard.max-entries", 100)).stream()
                    .map(entry -> new LeaderboardEntry(entry.uuid(), entry.name(), entry.position(), entry.score(), status(type, entry.score())))
                    .toList());
                // Set after each type that succeeds, so the age reflects the latest success even
                // if other types failed.
                updatedAt = System.currentTimeMillis();
            } catch (SQLException exception) {
                plugin.getLogger().warning("Failed to update " + type.key() + " leaderboard: " + exception.getMessage());
            }
        }
    }

    public List<LeaderboardEntry> entries(LeaderboardType type) {
        return cache.getOrDefault(type, List.of());
    }

    /**
     * Linear scan of the cached list. It returns -1 for players outside the top entries and before
     * the first load.
     */
    public int rank(LeaderboardType type, UUID uuid) {
        for (LeaderboardEntry entry : entries(type)) {
            if (entry.uuid().equals(uuid)) {
                return entry.position();
            }
        }
        return -1;
    }

    /**
     * Returns -1 before any refresh has succeeded, otherwise whole seconds since the last one.
     */
    public long ageSeconds() {
        return updatedAt == 0L ? -1L : (System.currentTimeMillis() - updatedAt) / 1000L;
    }

    private String status(LeaderboardType type, double score) {
        // Each leaderboard type maps to the score type of the same name for the status lookup.
        ScoreType scoreType = switch (type) {
            case TRUSTIFY -> ScoreType.TRUSTIFY;
            case TRUST -> ScoreType.TRUST;
            case KARMA -> ScoreType.KARMA;
        };
        return statuses.status(scoreType, score).display();
    }
}
