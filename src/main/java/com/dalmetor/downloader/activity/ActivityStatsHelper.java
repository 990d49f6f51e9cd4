package com.dalmetor.downloader.activity;

import com.dalmetor.network.ad2.InterstitialAdController;

/**
 * Keeps the interstitial that the last BaseActivity.loadAd started, so that a page can show it
 * once it has loaded.
 */
public class ActivityStatsHelper {

    private static InterstitialAdController controller;

    static void setController(InterstitialAdController adController) {
        controller = adController;
    }

    /**
     * Shows the interstitial only when it has loaded and is still ready.
     */
    public static void show() {
        if (controller != null && controller.isAdReady()) {
            controller.showAd();
        }
    }
}
