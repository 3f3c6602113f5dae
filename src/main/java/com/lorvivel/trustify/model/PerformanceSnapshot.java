/*
 * An immutable bundle of runtime metrics: cache and queue counts, leaderboard age, timings and a
 * queue health label.
 */
package com.lorvivel.trustify.model;

public record PerformanceSnapshot(String mode, int cachedProfiles, int dirtyProfiles, int pendingActions, long leaderboardAgeSeconds, double lastProximityMs, double averageChatScanMs, String queueHealth) {
}
