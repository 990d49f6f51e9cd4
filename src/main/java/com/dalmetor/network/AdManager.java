/*
 * Holds process-wide ad state in static fields: the application context, the enabled flag and an
 * optional event listener. init starts the Google Mobile Ads and Audience Network SDKs and passes
 * the config provider to AdConfigManager. AdConfigManager reads isEnabled to decide whether to
 * refetch scene configs. Call init before setEnabled(true), because the preload that setEnabled
 * triggers returns early when no provider is set.
 */
package com.dalmetor.network;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.dalmetor.network.cache.AdConfigManager;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    private static Context appContext;

    //event tracker
    private static EventListener listener;

    //是否显示广告
    private static boolean adsEnabled = true;

    private static boolean debugMode;
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning ads on also refreshes the stored splash interstitial config, while turning them off
     * only clears the flag.
     */
    public static void setEnabled(boolean enabled) {
        AdManager.enabled = enabled;
        if (enabled) {
            AdConfigManager.getInstance().preloadInterstitial();
        }
    }

    /**
     * A null provider leaves any earlier provider in place.
     */
    public static void init(Context context, AdConfigManager.ConfigProvider provider) {
        appContext = context;
        MobileAds.initialize(appContext, "ca-app-pub-0000000000000000~0000000000");
        AudienceNetworkAds.initialize(appContext);
        AudienceNetworkAds.isInitialized(appContext);
        if (provider != null) {
            AdConfigManager.getInstance().setProvider(provider);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Does nothing while no listener is set; otherwise it sends one event whose map has the single
     * key and value passed in.
     */
    public static void report(String eventName, String key, String value) {
        if (listener != null) {
            Map<String, String> params = buildParams(key, value);
            listener.onEvent(eventName, params);
        }
    }

    private static Map<String, String> buildParams(String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    public interface EventListener {
        void onEvent(String eventName, Map<String, String> params);
    }
}
