// Stand-in for AdMob's MobileAds (an ad service: a plain stand-in that reaches no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    /**
     * Initializes the ads for the app id; there is nothing to set up here.
     */
    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialized for " + appId);
    }
}
