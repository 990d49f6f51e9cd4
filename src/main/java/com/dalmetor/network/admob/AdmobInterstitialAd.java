package com.dalmetor.network.admob;

import com.google.android.gms.ads.c;
import com.google.android.gms.ads.g;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.interstitial.InterstitialAd;

/**
 * Takes its placement from setPlacement, not from an AdStrategy.
 */
public class AdmobInterstitialAd extends InterstitialAd {

    private g interstitialAd;

    @Override
    public void load() {
        super.load();
        interstitialAd = new g(container.getContext());
        interstitialAd.a(placement);
        c adRequest = new c.a().b(container.getTag()).a();
        interstitialAd.a(new com.google.android.gms.ads.a() {
            @Override
            public void a() {
                listener.onLoaded();
            }

            @Override
            public void a(int errorCode) {
                AdError error = new AdError(errorCode, "admob interstitial error");
                listener.onFailed(error);
            }

            @Override
            public void b() {
                listener.onShown();
            }

            @Override
            public void c() {
                listener.onClicked();
            }

            @Override
            public void d() {
                listener.onClosed();
            }
        });
        interstitialAd.a(adRequest);
    }

    @Override
    public void show() {
        // Does nothing when the ad is not ready, and no failure callback is sent.
        if (isReady()) {
            interstitialAd.b();
        }
    }

    /**
     * Nothing is released here, and the loaded instance is kept.
     */
    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        // Always false before load has run.
        return interstitialAd != null && interstitialAd.a();
    }
}
