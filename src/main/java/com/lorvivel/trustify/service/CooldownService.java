/*
 * Holds in-memory per-player, per-action cooldowns and daily counters, keyed "uuid:action". A
 * cooldown stores its expiry time in millis: callers check ready, act, then mark. Daily counters
 * belong to LocalDate.now() in the system zone and start over when the date changes. cleanup drops
 * expired cooldowns and counters from earlier days.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.util.TimeUtil;

import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CooldownService {
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();
    private final Map<String, DailyCounter> daily = new ConcurrentHashMap<>();

    public boolean ready(UUID player, String action, long millis) {
        // A non-positive duration means the action has no cooldown.
        return millis <= 0L || remaining(player, action) <= 0L;
    }

    public void mark(UUID player, String action, long millis) {
        // A non-positive duration leaves any existing expiry as it is.
        if (millis > 0L) {
            cooldowns.put(player + ":" + action, System.currentTimeMillis() + millis);
        }
    }

    public void clear(UUID player, String action) {
        cooldowns.remove(player + ":" + action);
    }

    public long remaining(UUID player, String action) {
        // A missing key counts as expiry 0, so the remaining time clamps to 0.
        return Math.max(0L, cooldowns.getOrDefault(player + ":" + action, 0L) - System.currentTimeMillis());
    }

    public String remainingText(UUID player, String action) {
        return TimeUtil.compact(remaining(player, action));
    }

    /**
     * A non-positive cap means unlimited. compute swaps a previous day's counter for a zero count,
     * so with cap 3 the counts 0, 1 and 2 pass and 3 fails.
     */
    public boolean underDailyCap(UUID player, String action, int cap) {
        if (cap <= 0) {
            return true;
        }
        DailyCounter counter = daily.compute(player + ":" + action, (key, old) -> old == null || !old.day.equals(LocalDate.now()) ? new DailyCounter(LocalDate.now(), 0) : old);
        return counter.count < cap;
    }

    public void incrementDaily(UUID player, String action) {
        // The first increment on a new day creates a counter at 1, not 0, followed by an
        // increment.
        daily.compute(player + ":" + action, (key, old) -> old == null || !old.day.equals(LocalDate.now()) ? new DailyCounter(LocalDate.now(), 1) : old.increment());
    }

    public void cleanup() {
        long now = System.currentTimeMillis();
        cooldowns.entrySet().removeIf(entry -> entry.getValue() < now);
        daily.entrySet().removeIf(entry -> !entry.getValue().day.equals(LocalDate.now()));
    }

    /**
     * The count is mutable and changes in place inside compute, which is why increment returns
     * this.
     */
    private static final class DailyCounter {
        private final LocalDate day;
        private int count;

        private DailyCounter(LocalDate day, int count) {
            this.day = day;
            this.count = count;
        }

        private DailyCounter increment() {
            count++;
            return this;
        }
    }
}
