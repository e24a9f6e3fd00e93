/*
 * Converts between millisecond counts and "HH:mm:ss" text; calculateDuration parses both ends to
 * whole seconds, subtracts them and formats the difference back the same way.
 */
package com.music.editor.diy.util;

import java.util.Locale;

/**
 * Times as "HH:mm:ss" text (e.g. 00:01:05), the form the screens show and FFmpeg takes as a
 * position. Milliseconds below a whole second are dropped.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String formatTime(int ms) {
        // Integer division truncates, e.g. 65999 ms gives 65 s, shown as 00:01:05.
        return formatSeconds(ms / 1000);
    }

    /**
     * The length from start to end, both in formatTime form, e.g. 00:00:10 to 00:01:05 gives
     * 00:00:55.
     */
    public static String calculateDuration(String start, String end) {
        return formatSeconds(toSeconds(end) - toSeconds(start));
    }

    private static int toSeconds(String time) {
        String[] parts = time.split(":");
        // Expects three colon-separated numbers; "00:01:05" gives 0 * 3600 + 1 * 60 + 5 = 65.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    private static String formatSeconds(int seconds) {
        // Hours are not wrapped at 24, so 90000 s prints 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
