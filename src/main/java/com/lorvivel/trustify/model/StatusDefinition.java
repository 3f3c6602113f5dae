/*
 * A named status band over a score range, with display text, icon, colour and a warning flag.
 */
package com.lorvivel.trustify.model;

public record StatusDefinition(String id, String display, String icon, String color, double min, double max, boolean warning) {
    /**
     * Both bounds are inclusive: with min 0 and max 50, scores of 0 and 50 both match.
     */
    public boolean matches(double score) {
        return score >= min && score <= max;
    }
}
