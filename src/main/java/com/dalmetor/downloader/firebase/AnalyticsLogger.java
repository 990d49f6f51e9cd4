/*
 * Sends named events to Firebase Analytics through one FirebaseAnalytics instance. That instance
 * is taken in the static initializer from MyApplication.getContext(), so the application context
 * must exist before this class is first touched. Both methods drop null or empty event names, and
 * the second attaches one string parameter.
 */
package com.dalmetor.downloader.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalmetor.downloader.MyApplication;

public class AnalyticsLogger {

    private static FirebaseAnalytics analytics;

    static {
        analytics = FirebaseAnalytics.getInstance(MyApplication.getContext());
    }

    public static void logEvent(String event) {

        if (TextUtils.isEmpty(event)) {
            return;
        }
        // An empty Bundle sends the event with no parameters.
        final Bundle bundle = new Bundle();
        analytics.logEvent(event, bundle);
    }

    /**
     * Logs an event with one string parameter. Null or empty event names are dropped.
     */
    public static void logEvent(String event, String key, String value) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(key, value);
        analytics.logEvent(event, bundle);
    }
}
