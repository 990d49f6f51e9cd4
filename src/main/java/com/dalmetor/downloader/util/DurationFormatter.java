package com.dalmetor.downloader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video durations as text, and timestamps for file names.
 */
public class DurationFormatter {

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour up: 65000 gives "01:05".
     */
    public static String format(long durationMs) {
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The current time as "yyyyMMdd_HHmmss", safe to use in a file name.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
