/*
 * An immutable leaderboard row: player, name, rank position, score and status label.
 */
package com.lorvivel.trustify.model;

import java.util.UUID;

public record LeaderboardEntry(UUID uuid, String name, int position, double score, String status) {
}
