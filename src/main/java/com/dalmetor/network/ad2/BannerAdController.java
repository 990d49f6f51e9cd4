/*
 * Loads and shows a banner for one position by walking an ordered list of partner strategies.
 * loadAd looks up the scene config and runs StrategyChecker off the main thread. Back on the main
 * thread it either reports the check's error to the listener or starts tryNextStrategy at index
 * zero. Each created ad gets a wrapping listener that forwards events to the caller's listener and
 * reports them through AdManager; on a failure it destroys the ad and moves to the next index. A
 * banner taken from AdCache is attached at once instead of being loaded. release destroys a shown
 * ad or returns an unshown one to the cache.
 */
package com.dalmetor.network.ad2;

import android.view.View;
import android.view.ViewGroup;

import com.dalmetor.network.AdManager;
import com.dalmetor.network.admob.AdmobBannerAd;
import com.dalmetor.network.ad.AdError;
import com.dalmetor.network.ad.AdUnit;
import com.dalmetor.network.ad.banner.BannerAd;
import com.dalmetor.network.ad.banner.BannerAdListener;
import com.dalmetor.network.bean.AdStrategy;
import com.dalmetor.network.bean.CheckResult;
import com.dalmetor.network.bean.DisplayRecord;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.cache.AdCache;
import com.dalmetor.network.cache.AdConfigManager;
import com.dalmetor.network.db.DisplayRecordHelper;
import com.dalmetor.network.facebook.FacebookBannerAd;
import com.dalmetor.network.key.KeyBuilder;
import com.dalmetor.network.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BannerAdController {
    private AdConfig adConfig;
    private BannerAdListener listener;
    private boolean loaded = false;
    /**
     * Guards recordShow so that only the first onShown seen by this controller inserts a display
     * record and reports a show.
     */
    private boolean shown = false;
    /**
     * Index into sceneConfig.getConfig() of the strategy now being tried. Each passing check
     * resets it to 0, and each partner failure advances it by one.
     */
    private int strategyIndex = 0;
    private String sceneKey;
    private SceneConfig sceneConfig;
    private AdUnit adHolder;
    /**
     * Set by createAdapter when it returns a cached banner; tryNextStrategy then tries to reuse
     * that banner's view instead of loading it.
     */
    private boolean fromCache = false;
    /**
     * The banner of the strategy now being tried, replaced each time tryNextStrategy obtains one;
     * isAdShown and release act on it.
     */
    private BannerAd currentAd;

    public BannerAdController(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * 广告的请求过程
     */
    public void loadAd() {
        Observable.create(new ObservableOnSubscribe<CheckResult>() {
            @Override
            public void subscribe(ObservableEmitter<CheckResult> emitter) {
                // sceneKey and sceneConfig are set here on a computation thread before the result
                // is emitted. tryNextStrategy reads them only after that result reaches the main
                // thread.
                sceneKey = KeyBuilder.buildKey(adConfig.getPosition(), "banner");
                sceneConfig = AdConfigManager.getInstance().getSceneConfig(sceneKey);
                emitter.onNext(StrategyChecker.check(sceneConfig, sceneKey, adConfig.getAction()));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .hide()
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
                        // Code 0 means the check passed, so the strategy walk restarts at the
                        // first entry with a fresh AdUnit for this scene. Any other code becomes
                        // an AdError carrying that code and message.
                        if (result.getCode() == 0) {
                            strategyIndex = 0;
                            // 初始化广告单元
                            adHolder = new AdUnit("banner", sceneKey);
                            tryNextStrategy();
                        } else if (listener != null) {
                            AdError adError = new AdError(result.getCode(), result.getMsg());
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

    /**
     * Every callback checks this for null, so without a listener, events are only logged and
     * reported.
     */
    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Tries the strategy at strategyIndex and is called again from the ad's onFailed, so the list
     * is walked in order until a partner fills or the index passes the end. Example with two
     * strategies: a first failure moves to index 1, a second moves to index 2, which equals the
     * size and ends with onFailed carrying the "stragety is empty" message.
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
        this.currentAd = createAdapter(strategy);
        // An unknown partner string gives null here, and the walk then stops with a failure
        // instead of moving on to the next strategy.
        if (currentAd == null) {
            String s = sceneKey + " stragety is empty,index:" + strategyIndex;
            Logger.info(s);
            if (listener != null) {
                AdError adError = new AdError(s);
                listener.onFailed(adError);
            }
            return;
        }
        currentAd.setListener(new BannerAdListener() {
            @Override
            public void onFailed(AdError adError) {
                // The failed ad is destroyed before the recursive call replaces currentAd with the
                // next strategy's ad.
                currentAd.destroy();
                Logger.info(strategy.getPartener() + " load failed:" + adError.toString());
                AdManager.report(sceneKey, strategy.getPartener(), "fill_failed");
                strategyIndex++;
                tryNextStrategy();
            }

            @Override
            public void onLoaded() {
                loaded = true;
                Logger.error(sceneKey + " " + strategy.getPartener() + " onAdFilled");
                if (listener != null) {
                    listener.onLoaded();
                }
                AdManager.report(sceneKey, strategy.getPartener(), "filled");
            }

            @Override
            public void onClicked() {
                if (listener != null) {
                    listener.onClicked();
                }
                AdManager.report(sceneKey, strategy.getPartener(), "click");
            }

            @Override
            public void onShown() {
                // recordShow runs after the caller's onShown, and its shown flag keeps repeated
                // shows from being counted twice.
                if (listener != null) {
                    listener.onShown();
                }
                recordShow();
            }

            @Override
            public void onViewReady(View view) {
                if (listener != null) {
                    listener.onViewReady(view);
                }
            }
        });
        // 当广告缓存不为空，则直接直接使用广告
        currentAd.setConfig(adConfig);
        // A cached banner that still has a view is attached and the method returns before load, so
        // no request is reported for it. If its view is null, it falls through and loads like a
        // new ad.
        if (fromCache) {
            View view = currentAd.getView();
            if (view != null) {
                attachView(view);
                return;
            }
        }

        // The strategy is set before load because recordShow later reads the partner back through
        // currentAd.getStrategy().
        currentAd.setStrategy(strategy);
        currentAd.load();
        AdManager.report(sceneKey, strategy.getPartener(), "request");
    }

    /**
     * 当广告容器不为空时将广告视图添加进容器
     */
    private void attachView(View view) {
        if (view == null) {
            return;
        }
        // An Android view can have only one parent, so it is removed from any earlier container
        // before being added to this one.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Without a container, the caller receives the view through onViewReady and must place it
        // itself.
        if (adConfig.getContainer() != null) {
            adConfig.getContainer().addView(view);
        } else if (listener != null) {
            listener.onViewReady(view);
        }
    }

    private BannerAd createAdapter(AdStrategy strategy) {
        // When ads are enabled, a cached banner is taken first, whatever the strategy's partner.
        // Otherwise the partner string chooses a new adapter, and any string other than "admob" or
        // "audience" gives null.
        if (AdManager.isAdsEnabled()) {
            BannerAd bannerAd = AdCache.pollBanner();
            if (bannerAd != null) {
                Logger.error("use cache banner");
                fromCache = true;
                return bannerAd;
            }
        }
        switch (strategy.getPartener()) {
            case "admob":
                return new AdmobBannerAd();
            case "audience":
                return new FacebookBannerAd();
            default:
                return null;
        }
    }

    private void recordShow() {
        // An exception from the insert call or the report is only printed. The flag is set before
        // the insert, so a failed record is not retried on a later onShown.
        try {
            if (shown) {
                return;
            }
            shown = true;
            DisplayRecordHelper.insertRecord(new DisplayRecord(sceneKey, adConfig.getAction()));
            AdManager.report(sceneKey, currentAd.getStrategy().getPartener(), "show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdShown() {
        return currentAd != null && shown;
    }

    /**
     * Destroys the ad once it has been shown, otherwise hands it back to the cache.
     */
    public void release() {
        // Before tryNextStrategy has created an ad there is nothing to destroy or cache.
        if (currentAd == null) {
            return;
        }
        if(isAdShown()){
            currentAd.destroy();
        }else{
            // An unshown banner goes back to AdCache, where the next banner controller's
            // createAdapter can take it and attach its existing view.
            AdCache.cacheBanner(currentAd);
        }
    }
}
