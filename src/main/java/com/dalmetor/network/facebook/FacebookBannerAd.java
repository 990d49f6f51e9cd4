/*
 * Loads an Audience Network BANNER_HEIGHT_50 banner for the strategy's placement. Once it has
 * loaded, it reports onLoaded and passes the view to showView. setStrategy, setConfig and
 * setListener must be called before load.
 */
package com.dalmetor.network.facebook;

import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AdListener;
import com.dalmetor.network.ad.AdError;

public class FacebookBannerAd extends com.dalmetor.network.ad.banner.BannerAd {

    private AdView bannerView;

    @Override
    public void load() {
        super.load();
        // A non-empty config label is registered as an Audience Network test device before the
        // request.
        if (!TextUtils.isEmpty(config.getLabel())) {
            AdSettings.addTestDevice(config.getLabel());
        }
        bannerView = new AdView(config.getContext(), strategy.getPlacement(), AdSize.BANNER_HEIGHT_50);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // The SDK's own error code and message are passed through unchanged.
                AdError error = new AdError(adError.getErrorCode(), adError.getErrorMessage());
                listener.onFailed(error);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                listener.onLoaded();
                showView(bannerView);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                listener.onClicked();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        bannerView.loadAd();
    }

    @Override
    public void destroy() {
        // Null until load has run, so destroy before load does nothing.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
