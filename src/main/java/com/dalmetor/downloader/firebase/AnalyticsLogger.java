package com.dalmetor.downloader.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalmetor.downloader.MyApplication;

public class AnalyticsLogger {

    private static FirebaseAnalytics analytics;

    static {
        final Context context = MyApplication.getContext();
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {

        // Null or empty event names are dropped. Every logged event carries an empty bundle.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        final Bundle bundle = new Bundle();
        analytics.logEvent(event, bundle);
    }
}
