package com.dalmetor.network.facebook;

import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.c;
import com.dalmetor.network.ad.AdError;

public class FacebookBannerAd extends com.dalmetor.network.ad.banner.BannerAd {

    private AdView bannerView;

    @Override
    public void load() {
        super.load();
        // A null or empty label skips the call.
        if (!TextUtils.isEmpty(container.getLabel())) {
            AdSettings.a(container.getLabel());
        }
        bannerView = new AdView(container.getContext(), strategy.getPlacement(), AdSize.BANNER_HEIGHT_50);
        // The listener is attached before the request starts, so no callback is missed.
        bannerView.setAdListener(new c() {
            @Override
            public void a(com.facebook.ads.a ad, com.facebook.ads.b adError) {
                // The SDK code and message are passed through unchanged, with no prefix as the
                // interstitial adds.
                AdError DbAdError = new AdError(adError.a(), adError.b());
                listener.onFailed(DbAdError);
            }

            @Override
            public void a(com.facebook.ads.a ad) {
                listener.onLoaded();
                showView(bannerView);
            }

            @Override
            public void b(com.facebook.ads.a ad) {
                listener.onClicked();
            }

            @Override
            public void c(com.facebook.ads.a ad) {

            }
        });

        bannerView.a();
    }

    /**
     * Does nothing when load has never run.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.b();
        }
    }
}
