/*
 * Collects runtime metrics and combines them into a PerformanceSnapshot with storage and
 * leaderboard figures. Chat scan count and total nanoseconds are kept in atomics updated by
 * ChatScanService. The last proximity pass duration is kept in a volatile written by
 * HelpDetectionService.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.PerformanceSnapshot;

import java.util.concurrent.atomic.AtomicLong;

public final class PerformanceService {
    private final ConfigService config;
    private final StorageService storage;
    private final LeaderboardService leaderboards;
    private final AtomicLong chatScans = new AtomicLong();
    private final AtomicLong chatScanNanos = new AtomicLong();
    private volatile double lastProximityMs;

    public PerformanceService(ConfigService config, StorageService storage, LeaderboardService leaderboards) {
        this.config = config;
        this.storage = storage;
        this.leaderboards = leaderboards;
    }

    public void recordChatScan(long nanos) {
        chatScans.incrementAndGet();
        chatScanNanos.addAndGet(nanos);
    }

    public void lastProximityMs(double value) {
        lastProximityMs = value;
    }

    public PerformanceSnapshot snapshot() {
        // Clamping to at least 1 avoids dividing by zero before any scan. For example, 3 scans
        // totalling 1500000 ns average to 0.5 ms.
        long scans = Math.max(1L, chatScans.get());
        // Reports "healthy" when storage has fewer than 1000 pending actions, otherwise "busy".
        return new PerformanceSnapshot(config.performanceMode(), storage.cachedCount(), storage.dirtyCount(), storage.pendingActions(), leaderboards.ageSeconds(),
            lastProximityMs, (double) chatScanNanos.get() / scans / 1_000_000.0D, storage.pendingActions() < 1000 ? "healthy" : "busy");
    }
}
