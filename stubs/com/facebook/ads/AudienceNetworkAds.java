// Stand-in for Audience Network's AudienceNetworkAds (an ad service: a plain stand-in that
// reaches no network).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    private static boolean initialized;

    /**
     * Initializes the ads; there is nothing to set up here.
     */
    public static synchronized void initialize(Context context) {
        initialized = true;
        Log.i("AudienceNetworkAds", "initialized");
    }

    /**
     * Whether initialize(Context) has run.
     */
    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }
}
