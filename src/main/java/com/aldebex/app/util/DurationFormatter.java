/*
 * Turns a millisecond count into a zero-padded minutes:seconds string; minutes never wrap into
 * hours, so 3600000 ms gives "60:00".
 */
package com.aldebex.app.util;

import java.util.Locale;

public class DurationFormatter {

    /**
     * Minutes and seconds, seconds truncated: 7500 ms gives "00:07", 125000 ms gives "02:05".
     */
    public static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
