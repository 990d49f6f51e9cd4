package com.dalmetor.downloader.util;

import java.io.File;

/**
 * File and folder helpers: sizes, deletion and the temporary folder clean-up.
 */
public class FileUtils {

    /**
     * Size of one file in bytes; 0 when the path is empty or the file is missing.
     */
    public static long getFileSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Total size in bytes of every file under the folder, sub-folders included.
     */
    public static long getDirSize(String path) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes one file; returns false when the path is empty or nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes everything inside the folder. The folder itself is kept, so it can still be used as
     * the download location.
     */
    public static void deleteDirectory(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        deleteChildren(new File(path));
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteChildren(child);
            }
            child.delete();
        }
    }

    /**
     * Empties the temporary folder (GIF recording frames).
     */
    public static void cleanUp() {
        deleteDirectory(AppHelper.getTempDir());
    }
}
