/*
 * Loads a Google Mobile Ads interstitial for the placement field and forwards the SDK's load,
 * failure, open, click and close events to the listener; an open is reported as onShown.
 * setPlacement, setConfig and setListener must come before load. Each load builds a new SDK object
 * in place of the earlier one.
 */
package com.dalmetor.network.admob;

import com.google.android.gms.ads.AdRequest;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.interstitial.InterstitialAd;

public class AdmobInterstitialAd extends InterstitialAd {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    public void load() {
        super.load();
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(config.getContext());
        interstitialAd.setAdUnitId(placement);
        // The value of config.getTag() is registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(config.getTag()).build();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdError error = new AdError(errorCode, "admob interstitial error");
                listener.onFailed(error);
            }

            @Override
            public void onAdOpened() {
                listener.onShown();
            }

            @Override
            public void onAdClicked() {
                listener.onClicked();
            }

            @Override
            public void onAdClosed() {
                listener.onClosed();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void show() {
        // Calling show before the ad has loaded does nothing and sends no callback.
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        // False before load and while the request is still pending.
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
