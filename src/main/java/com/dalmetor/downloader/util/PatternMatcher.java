package com.dalmetor.downloader.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Tells whether the last path segment of a requested URL names a video file.
 */
public class PatternMatcher {

    // A name with a video file extension, in any case.
    private static final Pattern VIDEO_NAME = Pattern.compile(
            "^.+\\.(mp4|m4v|3gp|webm|mkv|flv|mov|avi|wmv)$", Pattern.CASE_INSENSITIVE);

    public static boolean matches(String lastSegment) {
        return !TextUtils.isEmpty(lastSegment) && VIDEO_NAME.matcher(lastSegment).matches();
    }
}
