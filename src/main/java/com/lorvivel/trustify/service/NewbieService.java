/*
 * Decides whether a player is a newbie from total playtime and time since first join, combined by
 * the configured mode. The result is cached per player for cache-seconds. The module's enabled
 * flag falls back to newbie-detection.enabled in the main config.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;

public final class NewbieService {
    private final ConfigService config;
    private final Map<UUID, CachedValue> cache = new ConcurrentHashMap<>();

    public NewbieService(ConfigService config) {
        this.config = config;
    }

    public boolean isNewbie(Player player) {
        // When disabled or with the bypass permission the answer is false, and it is not cached.
        if (!config.newbieModule().getBoolean("enabled", config.config().getBoolean("newbie-detection.enabled", true)) || player.hasPermission("trustify.newbie.bypass")) {
            return false;
        }
        long now = System.currentTimeMillis();
        CachedValue cached = cache.get(player.getUniqueId());
        if (cached != null && cached.expiresAt > now) {
            return cached.value;
        }
        // Statistic is in ticks: ticks -> whole seconds -> hours
        boolean byPlaytime = player.getStatistic(Statistic.PLAY_ONE_MINUTE) / 20 / 3600.0D <= config.config().getDouble("newbie-detection.max-playtime-hours", 3.0D);
        // A first-played value of 0 means no first-join time is known, so byJoin is false. Days
        // become ms, so the default of 3 gives 259200000.
        boolean byJoin = player.getFirstPlayed() > 0L && now - player.getFirstPlayed() <= config.config().getLong("newbie-detection.max-first-join-days", 3L) * 86_400_000L;
        // "ALL" in any case needs both checks; any other mode needs either. For example, 72000
        // ticks is 3600 s, or 1.0 h, which is within the default 3 h, so that player is a newbie
        // under ANY mode.
        boolean value = config.newbieModule().getString("mode", "ANY").equalsIgnoreCase("ALL") ? byPlaytime && byJoin : byPlaytime || byJoin;
        // The default of 120 seconds means changes in playtime or config show up only after the
        // cached value expires.
        cache.put(player.getUniqueId(), new CachedValue(value, now + config.newbieModule().getLong("cache-seconds", 120L) * 1000L));
        return value;
    }

    private record CachedValue(boolean value, long expiresAt) {}
}
