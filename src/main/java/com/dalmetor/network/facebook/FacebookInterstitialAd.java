/*
 * Loads an Audience Network interstitial for the placement field and maps its callbacks onto
 * InterstitialAdListener. Display maps to onShown and dismissal to onClosed; load, click and error
 * are forwarded, while impressions are only logged. setPlacement, setConfig and setListener must
 * come before load. show takes effect only after the SDK reports the ad loaded.
 */
package com.dalmetor.network.facebook;

import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.util.Logger;

public class FacebookInterstitialAd extends com.dalmetor.network.ad.interstitial.InterstitialAd {

    private InterstitialAd interstitialAd;

    @Override
    public void load() {
        super.load();

        // A non-empty config label is registered as an Audience Network test device before the
        // request.
        if (!TextUtils.isEmpty(config.getLabel())) {
            AdSettings.addTestDevice(config.getLabel());
        }

        // Each load builds a new SDK object held in interstitialAd, and destroy releases only the
        // current one.
        interstitialAd = new InterstitialAd(config.getContext(), placement);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                listener.onClosed();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                listener.onClicked();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // The message gets a fixed prefix: an SDK message "No fill" becomes "audience
                // network interstitial error:No fill", with the SDK's code kept.
                AdError error = new AdError(adError.getErrorCode(), "audience network interstitial error" + ":"
                        + adError.getErrorMessage());
                listener.onFailed(error);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                listener.onLoaded();
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                listener.onShown();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Logger.info("Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void show() {
        // A call before the ad has loaded does nothing and sends no callback.
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null)
            interstitialAd.destroy();
    }

    @Override
    public boolean isReady() {
        // False before load and while the request is still pending.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }
}
