/*
 * Loads an interstitial for one position by trying partner strategies in order, then lets the
 * caller check readiness, show it and release it. loadAd runs StrategyChecker on an I/O thread. On
 * the main thread it either fails through the listener or starts tryNextStrategy at index zero.
 * Each created ad is wrapped in a listener that forwards events and reports them through
 * AdManager; on a failure it destroys the ad and tries the next strategy. The display record and
 * the "show" report are written when the ad closes. Callers use setListener, then loadAd, then
 * isAdReady before showAd, then release.
 */
package com.dalmetor.network.ad2;

import com.dalmetor.network.AdManager;
import com.dalmetor.network.admob.AdmobInterstitialAd;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.AdUnit;
import com.dalmetor.network.ad.interstitial.InterstitialAd;
import com.dalmetor.network.ad.interstitial.InterstitialAdListener;
import com.dalmetor.network.bean.AdStrategy;
import com.dalmetor.network.bean.CheckResult;
import com.dalmetor.network.bean.DisplayRecord;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.cache.AdCache;
import com.dalmetor.network.cache.AdConfigManager;
import com.dalmetor.network.db.DisplayRecordHelper;
import com.dalmetor.network.facebook.FacebookInterstitialAd;
import com.dalmetor.network.key.KeyBuilder;
import com.dalmetor.network.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class InterstitialAdController {

    private AdConfig adConfig;
    private SceneConfig sceneConfig;
    private InterstitialAdListener listener;
    /**
     * Index into sceneConfig.getConfig() of the strategy being tried. It is reset to 0 after each
     * passing check and advanced by one after each partner failure.
     */
    private int strategyIndex = 0;
    /**
     * Set when the ad closes; release uses it to choose between destroying the ad and caching it.
     */
    private boolean shown = false;
    private AdUnit adHolder;
    private String sceneKey;
    /**
     * Set by createAdapter when it hands back a cached interstitial, and read right after that
     * call in tryNextStrategy.
     */
    private boolean fromCache = false;
    private com.dalmetor.network.ad.interstitial.InterstitialAd currentAd;


    public InterstitialAdController(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void loadAd() {
        Observable.create(new ObservableOnSubscribe<CheckResult>() {
            @Override
            public void subscribe(ObservableEmitter<CheckResult> emitter) throws Exception {
                // The "interstitial" suffix keeps this scene's config lookup separate from the
                // banner key built for the same position.
                sceneKey = KeyBuilder.buildKey(adConfig.getPosition(), "interstitial");
                sceneConfig = AdConfigManager.getInstance().getSceneConfig(sceneKey);
                emitter.onNext(StrategyChecker.check(sceneConfig, sceneKey, adConfig.getAction()));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    private Disposable disposable;

                    @Override
                    public void onNext(Object o) {
                        handleResult((CheckResult) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                    }

                    public void handleResult(CheckResult result) {
                        Logger.error(result.toString());
                        // A failed check passes only its message to AdError here, not its code.
                        if (result.getCode() == 0) {
                            strategyIndex = 0;
                            // 初始化广告单元
                            adHolder = new AdUnit("interstitial", sceneKey);
                            tryNextStrategy();
                        } else if (listener != null) {
                            AdError adError = new AdError(result.getMsg());
                            listener.onFailed(adError);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            AdError adError = new AdError(e.getMessage());
                            listener.onFailed(adError);
                        }
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null) {
                            disposable.dispose();
                        }
                    }
                });
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }


    /**
     * Walks the strategies in order, re-entered from each ad's onFailed. Example with three
     * strategies: a fill at index 1 stops the walk there, while failures at 0, 1 and 2 bring the
     * index to 3, which equals the size and ends with onFailed.
     */
    private void tryNextStrategy() {
        if (sceneConfig.getConfig().size() <= strategyIndex) {
            String s = sceneKey + " stragety is empty,index:" + strategyIndex;
            Logger.info(s);
            if (listener != null) {
                AdError adError = new AdError(s);
                listener.onFailed(adError);
            }
            return;
        }
        AdStrategy strategy = sceneConfig.getConfig().get(strategyIndex);
        adHolder.setPartner(strategy.getPartener());
        // The ad stays local until it loads. A failed ad is never assigned to currentAd, so
        // isAdReady and release() never see it.
        InterstitialAd ad = createAdapter(strategy);
        // An unknown partner string gives null here, and this stops the walk instead of moving on
        // to the next strategy.
        if (ad == null) {
            String s = sceneKey + " stragety is empty,index:" + strategyIndex;
            Logger.info(s);
            if (listener != null) {
                AdError adError = new AdError(s);
                listener.onFailed(adError);
            }
            return;
        }
        ad.setListener(new InterstitialAdListener() {
            @Override
            public void onLoaded() {
                Logger.info(strategy.getPartener() + " load success");
                currentAd=ad;
                if (listener != null) {
                    listener.onLoaded();
                }
                AdManager.report(sceneKey, strategy.getPartener(), "filled");
            }

            @Override
            public void onFailed(AdError adError) {
                // The failed ad is destroyed before the next strategy's ad is created.
                ad.destroy();
                Logger.info(strategy.getPartener() + " load failed:" + adError.getMessage());
                AdManager.report(sceneKey, strategy.getPartener(), "fill_failed");
                strategyIndex++;
                tryNextStrategy();
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onClosed();
                }
                shown = true;
                DisplayRecordHelper.insertRecord(new DisplayRecord(sceneKey, adConfig.getAction()));
                AdManager.report(sceneKey, strategy.getPartener(), "show");
            }

            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onShown();
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
                AdManager.report(sceneKey, strategy.getPartener(), "click");
            }
        });
        // A cached interstitial is treated as already loaded. It becomes currentAd and onLoaded
        // fires at once, with no request or filled report, and setConfig and setPlacement are not
        // called for it.
        if (fromCache) {
            currentAd=ad;
            if (listener != null) {
                listener.onLoaded();
            }
        } else {
            // A new ad gets the request config and the strategy's placement before load, and the
            // request is reported right after load starts.
            ad.setConfig(adConfig);
            ad.setPlacement(strategy.getPlacement());
            ad.load();
            AdManager.report(sceneKey, strategy.getPartener(), "request");
            Logger.info(strategy.getPartener() + " load interstitial");
        }
    }

    /**
     * Tries the cache first when ads are enabled, whatever the strategy's partner. Otherwise it
     * maps "admob" and "audience" to new adapters and anything else to null.
     */
    public InterstitialAd createAdapter(AdStrategy strategy) {
        if (AdManager.isAdsEnabled()) {
            InterstitialAd interstitialAd = AdCache.pollInterstitial();
            if (interstitialAd != null) {
                Logger.error("use cache interstitial");
                fromCache = true;
                return interstitialAd;
            }
        }
        switch (strategy.getPartener()) {
            case "admob":
                return new AdmobInterstitialAd();
            case "audience":
                return new FacebookInterstitialAd();
            default:
                return null;
        }
    }

    /**
     * False until an ad has loaded or come from the cache, because currentAd is only assigned in
     * those two cases.
     */
    public boolean isAdReady() {
        return currentAd != null && currentAd.isReady();
    }

    public void showAd() {
        // currentAd is null until an ad loads, so callers check isAdReady first.
        currentAd.show();
    }

    /**
     * Destroys the ad once it has been shown, otherwise hands it back to the cache.
     */
    public void release(){
        if (currentAd == null) {
            return;
        }
        if(shown){
            currentAd.destroy();
        }else{
            // An interstitial that never closed goes back to AdCache, where the next controller's
            // createAdapter can take it as already loaded.
            AdCache.cacheInterstitial(currentAd);
        }
    }
}
