/*
 * Formats a byte count in binary units: GB with two decimals, MB and KB with one decimal up to 100
 * and none above, and plain bytes below 1024.
 */
package com.dalmetor.downloader.util;

public class FileSizeFormatter {
    public static String formatSize(long size) {
        float result;
        if (size >= 1024 * 1024 * 1024) {
            result = size * 1.0f / (1024 * 1024 * 1024);
            return String.format("%.2fGB", result);
        } else if (size >= 1024 * 1024) {
            result = size * 1.0f / (1024 * 1024);
            // For example, 5,347,737 bytes gives "5.1MB" and 157,286,400 gives "150MB". Exactly
            // 100 keeps a decimal, giving "100.0MB", and the default locale decides the decimal
            // mark.
            return result > 100 ? String.format("%.0fMB", result) :
                    String.format("%.1fMB", result);
        } else if (size >= 1024) {
            result = size * 1.0f / 1024;
            return result > 100 ? String.format("%.0fKB", result) :
                    String.format("%.1fKB", result);
        } else {
            return String.format("%dB", size);
        }
    }
}
