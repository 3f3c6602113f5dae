/*
 * The three scores a profile holds, each paired with a lowercase text key.
 */
package com.lorvivel.trustify.model;

public enum ScoreType {
    TRUSTIFY("trustify"),
    TRUST("trust"),
    KARMA("karma");

    private final String key;

    ScoreType(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
