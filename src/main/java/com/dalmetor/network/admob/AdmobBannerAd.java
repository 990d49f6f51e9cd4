/*
 * Loads a Google Mobile Ads banner of standard size. On success it reports onLoaded, then hands
 * the view to showView for placement.
 */
package com.dalmetor.network.admob;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.banner.BannerAd;

/**
 * Reads the placement from strategy and the context from config, so setStrategy and
 * setConfig must come before load.
 */
public class AdmobBannerAd extends BannerAd {

    private AdView bannerView;

    @Override
    public void load() {
        super.load();
        bannerView = new AdView(config.getContext());
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(strategy.getPlacement());
        // The value of config.getTag() is registered as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(config.getTag()).build();
        bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onLoaded();
                // onLoaded fires before showView, so listeners learn of the load before they get
                // onShown or onViewReady.
                showView(bannerView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdError error = new AdError(errorCode, "admob banner error");
                listener.onFailed(error);
            }

            @Override
            public void onAdOpened() {
                listener.onClicked();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        bannerView.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        // Null until load has run, so destroy before load does nothing.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }


}
