package com.dalmetor.downloader.activity;

import android.support.v7.app.AppCompatActivity;

import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.interstitial.InterstitialAdListener;
import com.dalmetor.network.ad2.AdConfig;
import com.dalmetor.network.ad2.InterstitialAdController;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen: reports the page start and end under getPageName, loads the interstitial
 * of a position and passes its events to the onAd hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private InterstitialAdController adController;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    protected void onDestroy() {
        // A shown interstitial is destroyed, an unshown one is cached for a later page.
        if (adController != null) {
            adController.release();
        }
        super.onDestroy();
    }

    /**
     * A top-level page closes through finishActivity on back.
     */
    @Override
    public void onBackPressed() {
        if (isTopLevel()) {
            finishActivity();
        } else {
            super.onBackPressed();
        }
    }

    protected void loadAd(String position) {
        AdConfig config = new AdConfig.Builder()
                .setContext(this)
                .setPosition(position)
                .build();
        adController = new InterstitialAdController(config);
        adController.setListener(new InterstitialAdListener() {
            @Override
            public void onLoaded() {
                onAdLoaded();
            }

            @Override
            public void onFailed(AdError adError) {
            }

            @Override
            public void onClosed() {
                onAdClosed();
            }

            @Override
            public void onShown() {
                onAdShown();
            }

            @Override
            public void onClicked() {
            }
        });
        ActivityStatsHelper.setController(adController);
        adController.loadAd();
    }

    protected void onAdLoaded() {
    }

    protected void onAdShown() {
    }

    protected void onAdClosed() {
    }

    protected void logEvent(String event) {
        AnalyticsLogger.logEvent(event);
    }

    /**
     * Lets a page keep the back press before the app exits; no page keeps it by default.
     */
    protected boolean interceptExit() {
        return false;
    }

    protected void finishActivity() {
        finish();
    }

    public boolean isTopLevel() {
        return false;
    }

    public abstract String getPageName();
}
