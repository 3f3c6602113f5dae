/*
 * The leaderboards that can be requested, with lenient parsing of user input.
 */
package com.lorvivel.trustify.model;

public enum LeaderboardType {
    TRUSTIFY("trustify"),
    TRUST("trust"),
    KARMA("karma");

    private final String key;

    LeaderboardType(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /**
     * Never returns null: null, blank or unknown input falls back to TRUSTIFY. Matching ignores
     * case against either the key or the constant name, and "trusted" is also accepted as TRUST.
     */
    public static LeaderboardType parse(String input) {
        if (input == null || input.isBlank()) {
            return TRUSTIFY;
        }
        String value = input.toLowerCase();
        if (value.equals("trusted")) {
            return TRUST;
        }
        for (LeaderboardType type : values()) {
            if (type.key.equals(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return TRUSTIFY;
    }
}
