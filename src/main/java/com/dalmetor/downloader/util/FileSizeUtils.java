package com.dalmetor.downloader.util;

/**
 * Human-readable byte sizes, in the same 1024-based units as FileSizeFormatter.
 */
public class FileSizeUtils {

    public static String format(long size) {
        return FileSizeFormatter.formatSize(size);
    }

    public static String formatSize(long size) {
        return FileSizeFormatter.formatSize(size);
    }
}
