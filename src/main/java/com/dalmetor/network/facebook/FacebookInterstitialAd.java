package com.dalmetor.network.facebook;

import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.f;
import com.facebook.ads.h;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.util.Logger;

/**
 * Takes its placement from setPlacement. onClosed comes from the SDK callback, not from show.
 */
public class FacebookInterstitialAd extends com.dalmetor.network.ad.interstitial.InterstitialAd {

    private f interstitialAd;

    @Override
    public void load() {
        super.load();

        if (!TextUtils.isEmpty(container.getLabel())) {
            AdSettings.a(container.getLabel());
        }

        interstitialAd = new f(container.getContext(), placement);
        // Set before the request at the end of load so early callbacks still reach the listener.
        interstitialAd.a(new h() {
            @Override
            public void d(com.facebook.ads.a ad) {
                listener.onClosed();
            }

            @Override
            public void e(com.facebook.ads.a ad) {
                listener.onClicked();
            }

            @Override
            public void a(com.facebook.ads.a ad, com.facebook.ads.b adError) {
                // The message gets a fixed prefix, e.g. code 1001 with "No fill" becomes "audience
                // network interstitial error:No fill".
                AdError error = new AdError(adError.a(), "audience network interstitial error" + ":"
                        + adError.b());
                listener.onFailed(error);
            }

            @Override
            public void a(com.facebook.ads.a ad) {
                listener.onLoaded();
            }

            @Override
            public void b(com.facebook.ads.a ad) {
                listener.onShown();
            }

            @Override
            public void c(com.facebook.ads.a ad) {
                Logger.info("Interstitial ad impression logged!");
            }
        });
        interstitialAd.a();
    }

    @Override
    public void show() {
        // Silently skipped when the ad is not ready, with no callback.
        if (isReady()) {
            interstitialAd.d();
        }
    }

    @Override
    public void destroy() {
        // The field is null before the first load.
        if (interstitialAd != null)
            interstitialAd.b();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.c();
    }
}
