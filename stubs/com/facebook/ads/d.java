// Stand-in for Audience Network's AudienceNetworkAds (an ad service: a plain stand-in that
// reaches no network).
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class d {

    private static boolean initialized;

    /**
     * Initializes the ads (initialize); there is nothing to set up here.
     */
    public static synchronized void a(Context context) {
        initialized = true;
        Log.i("AudienceNetworkAds", "initialized");
    }

    /**
     * Whether a(Context) has run.
     */
    public static synchronized boolean b(Context context) {
        return initialized;
    }
}
