package com.dalmetor.downloader.util;

import com.dalmetor.downloader.firebase.AnalyticsLogger;

/**
 * Logs analytics events with a parameter. It is AnalyticsLogger under another name, so it hands
 * the event on to it.
 */
public class EventLogger {

    public static void logEvent(String event, String key, String value) {
        AnalyticsLogger.logEvent(event, key, value);
    }
}
