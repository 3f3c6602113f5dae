package com.lorvivel.trustify.util;

public final class TimeUtil {
    private static final String[] UNITS = {"d", "h", "m", "s"};

    private TimeUtil() {}

    /**
     * Shows the two largest units from the first one that is not zero, for example "23h 59m" or
     * "4m 10s". Less than a second, or a negative value, gives "0s".
     */
    public static String compact(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        long[] values = {seconds / 86_400L, seconds / 3600L % 24L, seconds / 60L % 60L, seconds % 60L};
        for (int i = 0; i < 3; i++) {
            if (values[i] > 0L) {
                return values[i] + UNITS[i] + " " + values[i + 1] + UNITS[i + 1];
            }
        }
        return values[3] + "s";
    }
}
