/*
 * An immutable record of one scored action: who acted on whom, which score changed and by how
 * much, why, and where.
 */
package com.lorvivel.trustify.model;

import java.util.UUID;

public record ActionLog(UUID playerUuid, UUID targetUuid, String actionType, ScoreType scoreType, double amount, String reason, String world, double x, double y, double z, long createdAt) {
}
