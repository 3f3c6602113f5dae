/*
 * The rating categories a player can give, each flagged as positive or negative and given a
 * lowercase key for matching input.
 */
package com.lorvivel.trustify.model;

public enum RatingType {
    HELPFUL(true, "helpful"),
    FRIENDLY(true, "friendly"),
    TRUSTED(true, "trusted"),
    BAD(false, "bad"),
    TOXIC(false, "toxic"),
    SCAM(false, "scam");

    private final boolean positive;
    private final String key;

    RatingType(boolean positive, String key) {
        this.positive = positive;
        this.key = key;
    }

    public boolean positive() {
        return positive;
    }

    public String key() {
        return key;
    }

    /**
     * Null or blank input defaults to HELPFUL, but unrecognised text returns null, so callers must
     * check the result. Matching ignores case against either the key or the constant name.
     */
    public static RatingType parse(String input) {
        if (input == null || input.isBlank()) {
            return HELPFUL;
        }
        for (RatingType type : values()) {
            if (type.key.equalsIgnoreCase(input) || type.name().equalsIgnoreCase(input)) {
                return type;
            }
        }
        return null;
    }
}
