package com.dalmetor.network.admob;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.d;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.banner.BannerAd;

/**
 * Reads the placement from strategy and the context from container, so setStrategy and
 * setContainer must come before load.
 */
public class AdmobBannerAd extends BannerAd {

    private AdView bannerView;

    @Override
    public void load() {
        // Must run first so each load gets a new id and a new load time for the cache and expiry
        // checks.
        super.load();
        bannerView = new AdView(container.getContext());
        bannerView.setAdSize(d.a);
        bannerView.setAdUnitId(strategy.getPlacement());
        c adRequest = new c.a().b(container.getTag()).a();
        bannerView.setAdListener(new com.google.android.gms.ads.a() {
            @Override
            public void a() {
                listener.onLoaded();
                // The view is attached only after a successful load, never on failure.
                showView(bannerView);
            }

            @Override
            public void a(int errorCode) {
                AdError DbAdError = new AdError(errorCode, "admob banner error");
                listener.onFailed(DbAdError);
            }

            @Override
            public void b() {
                listener.onClicked();
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
            }
        });
        bannerView.a(adRequest);
    }

    /**
     * Does nothing when load has never run.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.c();
        }
    }


}
