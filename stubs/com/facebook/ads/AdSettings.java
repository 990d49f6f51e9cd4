// Stand-in for Audience Network's AdSettings (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    /**
     * Marks a device as a test device; it only gets logged here.
     */
    public static void addTestDevice(String deviceHash) {
        Log.i("AdSettings", "test device " + deviceHash);
    }
}
