/*
 * Routes debug and error messages to Android's log under the fixed tag "DownLoader" unless a tag
 * is given, and drops every message while logging is disabled.
 */
package com.dalmetor.network.util;

import android.util.Log;

public class Logger {

    /**
     * Starts false, so nothing is logged until setEnabled(true) is called.
     */
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void info(String message) {
        log(Log.DEBUG, "DownLoader", message);
    }

    public static void info(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void error(String message) {
        log(Log.ERROR, "DownLoader", message);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    private static void log(int priority, String tag, String message) {
        if (!enabled) {
            return;
        }
        Log.println(priority, tag, message);
    }
}
