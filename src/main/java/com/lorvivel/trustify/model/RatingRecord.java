/*
 * An immutable record of one rating: who rated whom, the category, its weight, a comment and the
 * time.
 */
package com.lorvivel.trustify.model;

import java.util.UUID;

public record RatingRecord(UUID raterUuid, UUID targetUuid, RatingType ratingType, double weight, String comment, long createdAt) {
}
