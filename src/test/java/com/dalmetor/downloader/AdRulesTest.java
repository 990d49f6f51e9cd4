/*
 * Robolectric tests that drive the ad layer both through real screens and by calling it directly.
 * Shadow classes replace the AdMob and Audience Network banners so that each fill can be
 * controlled, while helpers from AdsTest and AppStartTest launch the app, wait for conditions and
 * run database queries off the main thread. Proxy listeners either ignore or record ad events.
 * AdCache, the stored show records and AdManager's config provider are shared between tests, so
 * some tests drain the cache or clear the records first.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.AdsTest.clearRecords;
import static com.dalmetor.downloader.AdsTest.insertRow;
import static com.dalmetor.downloader.AdsTest.laterLaunch;
import static com.dalmetor.downloader.AdsTest.offMain;
import static com.dalmetor.downloader.AdsTest.pageView;
import static com.dalmetor.downloader.AdsTest.shows;
import static com.dalmetor.downloader.AdsTest.tap;
import static com.dalmetor.downloader.AppStartTest.startFromLauncher;
import static com.dalmetor.downloader.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SplashActivity;
import com.dalmetor.downloader.ui.DownloadFinishFragment;
import com.dalmetor.downloader.ui.DownloadProgressFragment;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.AdManager;
import com.dalmetor.network.ad.banner.BannerAd;
import com.dalmetor.network.ad.banner.BannerAdListener;
import com.dalmetor.network.ad.interstitial.InterstitialAd;
import com.dalmetor.network.ad.interstitial.InterstitialAdListener;
import com.dalmetor.network.ad2.AdConfig;
import com.dalmetor.network.ad2.BannerAdController;
import com.dalmetor.network.ad2.StrategyChecker;
import com.dalmetor.network.admob.AdmobBannerAd;
import com.dalmetor.network.admob.AdmobInterstitialAd;
import com.dalmetor.network.bean.AdStrategy;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.cache.AdCache;
import com.dalmetor.network.cache.AdConfigManager;
import com.dalmetor.network.db.AdDatabase;
import com.dalmetor.network.db.DisplayRecordHelper;
import com.dalmetor.network.bean.DisplayRecord;
import com.dalmetor.network.key.KeyBuilder;
import com.dalmetor.network.util.JsonUtils;
import com.dalmetor.network.util.PreferenceCache;
import com.facebook.ads.AdView;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the ads: the banner walk, StrategyChecker, AdCache, AdConfigManager, the records. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /** AdMob has no fill for any banner. */
    @Implements(com.google.android.gms.ads.AdView.class)
    public static class ShadowNoFillAdmob extends ShadowViewGroup {
        /**
         * The real AdMob view, whose private adListener field the shadow reads.
         */
        @RealObject com.google.android.gms.ads.AdView banner;

        /**
         * Every AdMob banner load reports error code 3 straight to the listener set on the view,
         * with no network request, so the walk moves on.
         */
        @Implementation
        public void loadAd(com.google.android.gms.ads.AdRequest request) {
            ((com.google.android.gms.ads.AdListener) ReflectionHelpers.getField(banner, "adListener")).onAdFailedToLoad(3);
        }
    }

    /** Audience Network has no fill for the progress page's unit. */
    @Implements(AdView.class)
    public static class ShadowAudience extends ShadowViewGroup {
        @RealObject AdView banner;

        @Implementation
        public void loadAd() {
            // Placement ids ending in "002" get error 1001; any other placement runs the real
            // loadAd through Shadow.directlyOn.
            if (ReflectionHelpers.getField(banner, "placementId").toString().endsWith("002")) {
                ((com.facebook.ads.AdListener) ReflectionHelpers.getField(banner, "adListener"))
                        .onError(banner, new com.facebook.ads.AdError(1001, "No fill"));
            } else {
                Shadow.directlyOn(banner, AdView.class, "loadAd");
            }
        }
    }

    /**
     * Launches the app again: waits for the splash interstitial dialog, dismisses it, waits for
     * the splash to finish, then builds HomeActivity from the intent the splash started and waits
     * until it has a tab.
     */
    static ActivityController<HomeActivity> relaunchHome() throws InterruptedException {
        SplashActivity splash = laterLaunch().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss(); // the user closes the splash interstitial
        waitFor(splash::isFinishing);
        // Built from the splash's own next intent, so HomeActivity starts exactly as the splash
        // asked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        waitFor(() -> home.get().getTabCount() > 0);
        return home;
    }

    @Test
    @Config(shadows = {ShadowNoFillAdmob.class, ShadowAudience.class})
    public void bannerWalkTriesEachPartnerThenCachesTheUnshownBannerForReuse() throws Exception {
        startFromLauncher();
        ActivityController<HomeActivity> home = relaunchHome();
        tap(home.get().findViewById(R.id.navigation_progress));
        ViewGroup progressAd = pageView(home.get(), DownloadProgressFragment.class, R.id.llAdRoot);
        // Both partners refuse this page's banner, so the walk ends with this log line; counting
        // it checks that it ends once and adds no view.
        String end = "progress_banner stragety is empty,index:2";
        waitFor(() -> ShadowLog.getLogsForTag("DownLoader").stream().anyMatch(l -> l.msg.equals(end)));
        assertEquals(1, ShadowLog.getLogsForTag("DownLoader").stream().filter(l -> l.msg.equals(end)).count());
        assertEquals(0, progressAd.getChildCount());

        tap(home.get().findViewById(R.id.navigation_finished));
        ViewGroup finishAd = pageView(home.get(), DownloadFinishFragment.class, R.id.llAdRoot);
        // The finished page's placement passes through to the real loadAd, so its AdView is
        // attached.
        waitFor(() -> finishAd.getChildCount() > 0);
        ViewGroup shown = (ViewGroup) finishAd.getChildAt(0);
        assertTrue(shown instanceof AdView);
        home.pause().stop().destroy();
        // After the page is destroyed, the shown AdView holds no child views.
        assertEquals(0, shown.getChildCount());

        // Both partners still refuse the progress page's placement, so the AdView that appears
        // here must come from AdCache.
        ActivityController<HomeActivity> again = relaunchHome();
        // shows counts the stored show records of a position, so reuse must add exactly one.
        int before = shows("progress_banner");
        tap(again.get().findViewById(R.id.navigation_progress));
        ViewGroup reusedAd = pageView(again.get(), DownloadProgressFragment.class, R.id.llAdRoot);
        waitFor(() -> reusedAd.getChildCount() > 0 && shows("progress_banner") > before);
        assertTrue(reusedAd.getChildAt(0) instanceof AdView);
        assertEquals(before + 1, shows("progress_banner"));
        // The cached banner was taken, leaving the cache empty.
        assertNull(AdCache.pollBanner());
    }

    /**
     * The strategies argument is raw JSON objects placed inside the config array; an empty string
     * gives an empty strategy list.
     */
    static SceneConfig scene(String strategies, int interval, int limit) {
        return JsonUtils.fromJson("{\"config\":[" + strategies + "],\"interval\":" + interval
                + ",\"limit\":" + limit + "}", SceneConfig.class);
    }

    /**
     * Runs off the main thread because the checker queries the show records; the position is
     * always "rules_banner".
     */
    static int check(SceneConfig config, String action) {
        return offMain(() -> StrategyChecker.check(config, "rules_banner", action)).getCode();
    }

    @Test
    public void strategyCheckerCodesComeInTheirOrder() throws InterruptedException {
        clearRecords();
        String admob = "{\"partener\":\"admob\",\"sort\":1}";
        // No config and an empty strategy list both give 101.
        assertEquals(101, check(null, "normal"));
        assertEquals(101, check(scene("", 0, 5), "normal"));
        // With no show stored yet, the check passes with 0.
        assertEquals(0, check(scene(admob, 60, 1), "normal"));
        DisplayRecordHelper.insertRecord(new DisplayRecord("rules_banner", "normal"));
        waitFor(() -> shows("rules_banner") == 1);
        // With one normal show stored, limit 0 gives 103 even though the 60-second interval is
        // also running.
        assertEquals(103, check(scene(admob, 60, 0), "normal"));
        // Limit 1 with a 60-second interval gives 102, but the same limit with interval 0 gives
        // 103, and limit 2 passes.
        assertEquals(102, check(scene(admob, 60, 1), "normal"));
        assertEquals(103, check(scene(admob, 0, 1), "normal"));
        assertEquals(0, check(scene(admob, 0, 2), "normal"));
        // The stored show has action normal, so a check for click passes.
        assertEquals(0, check(scene(admob, 60, 1), "click"));
    }

    @Test
    public void displayRecordQueriesReadTheLatestRowAndTodaysCount() {
        clearRecords();
        long now = System.currentTimeMillis() / 1000;
        // An empty table gives 0 rather than null.
        assertEquals(0L, (long) offMain(() -> DisplayRecordHelper.getLastShowTime("dao_banner", "normal")));
        insertRow("dao_banner", "normal", now - 30);
        insertRow("dao_banner", "normal", now - 2 * 86400);
        insertRow("dao_banner", "click", now - 10);
        insertRow("other_banner", "normal", now);
        // The row inserted last (now minus two days) wins over the newer showTime (now minus 30),
        // so "latest" follows insertion order.
        assertEquals(now - 2 * 86400, (long) offMain(() -> DisplayRecordHelper.getLastShowTime("dao_banner", "normal")));
        // The click row at now minus 10 is the only non-normal row, across all positions.
        assertEquals(now - 10, (long) offMain(DisplayRecordHelper::getLastShowTimeExcludingNormal));
        assertEquals(1, shows("dao_banner"));
        // Counts are kept per action: the click row counts only under click.
        assertEquals(1, (int) offMain(() -> DisplayRecordHelper.countTodayShows("dao_banner", "click")));
    }

    @Test
    public void aShowRecordThatFailsToInsertIsNoUnhandledError() {
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors RxJava would otherwise pass to its default handler.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // IO work runs on the single scheduler, so the wait below can queue behind the insert on
        // that same thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.single());
        offMain(() -> {
            // The trigger makes every insert into DisplayRecord abort.
            AdDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON DisplayRecord BEGIN SELECT RAISE(ABORT, 'refused'); END");
            return null;
        });
        try {
            DisplayRecordHelper.insertRecord(new DisplayRecord("refused_banner", "normal"));
            // Subscribing on the single scheduler runs only after the queued insert has finished.
            Observable.just(0).subscribeOn(Schedulers.single()).blockingFirst(); // the insert has run
            // Runs anything the insert posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so later tests get normal schedulers and normal inserts.
            RxJavaPlugins.reset();
            offMain(() -> {
                AdDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL("DROP TRIGGER refuse");
                return null;
            });
        }
        assertEquals("[]", unhandled.toString());
    }

    @SuppressWarnings("unchecked")
    static <T> T ignoring(Class<T> listener) {
        // Every listener method does nothing and returns null, which suits void callbacks only.
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener}, (p, m, a) -> null);
    }

    /** Records each event by its name, or by its argument when it has one. */
    @SuppressWarnings("unchecked")
    static <T> T recording(Class<T> listener, List<Object> events) {
        return (T) Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[] {listener},
                (p, m, a) -> {
                    // Callbacks without arguments are stored by method name, others by their first
                    // argument.
                    events.add(a == null ? m.getName() : a[0]);
                    return null;
                });
    }

    @Test
    public void bannerControllerHandsItsViewToItsListenerAndACachedOneToTheNextContainer() throws Exception {
        // Drains banners that earlier pages cached, so the second controller below can only get
        // this test's banner.
        while (AdCache.pollBanner() != null) {
            // empties what earlier pages left
        }
        // One AdMob strategy with interval 0 and limit 50, so repeated checks on "reuse" keep
        // passing.
        AdManager.init(RuntimeEnvironment.getApplication(), scene -> "{\"config\":[{\"partener\":\"admob\",\"placement\":\"unit\",\"sort\":1}],\"interval\":0,\"limit\":50}");
        AdConfig.Builder reuse = new AdConfig.Builder().setContext(RuntimeEnvironment.getApplication()).setPosition("reuse");
        List<Object> events = new ArrayList<>();
        BannerAdController first = new BannerAdController(reuse.build());
        first.setListener(recording(BannerAdListener.class, events));
        first.loadAd();
        // Two events arrive: onLoaded, then a callback whose argument is the banner view.
        waitFor(() -> events.size() == 2);
        assertEquals("onLoaded", events.get(0));
        View view = (View) events.get(1);
        // The banner was never attached, so release leaves it in AdCache.
        first.release();

        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        new BannerAdController(reuse.setContainer(container).build()).loadAd();
        waitFor(() -> container.getChildCount() > 0);
        // The second controller, given a container and no listener, attaches the very view the
        // first one loaded.
        assertSame(view, container.getChildAt(0));
    }

    /**
     * Builds and loads an AdMob banner directly, without a controller or a strategy check.
     */
    static BannerAd loadedBanner() {
        BannerAd ad = new AdmobBannerAd();
        ad.setConfig(new AdConfig.Builder().setContext(RuntimeEnvironment.getApplication()).build());
        ad.setStrategy(JsonUtils.fromJson("{\"partener\":\"admob\",\"placement\":\"unit\"}", AdStrategy.class));
        ad.setListener(ignoring(BannerAdListener.class));
        ad.load();
        return ad;
    }

    @Test
    public void adCacheKeepsLiveAdsOnceAndDropsExpiredOnes() {
        while (AdCache.pollBanner() != null) {
            // empties what earlier pages left
        }
        // Twenty-six minutes ago, old enough for AdCache to drop the ad.
        long expired = System.currentTimeMillis() - 26 * 60 * 1000;
        BannerAd fresh = loadedBanner();
        BannerAd old = loadedBanner();
        ReflectionHelpers.setField(old, "loadedAt", expired);
        // A null ad is ignored.
        AdCache.cacheBanner(null);
        AdCache.cacheBanner(old);
        // The expired banner is dropped when polled, not returned.
        assertNull(AdCache.pollBanner());
        AdCache.cacheBanner(fresh);
        // Caching the same ad twice keeps one entry, so the second poll gives null.
        AdCache.cacheBanner(fresh);
        assertSame(fresh, AdCache.pollBanner());
        assertNull(AdCache.pollBanner());
        AdCache.cacheBanner(fresh);
        // Expiry is checked at poll time, so an ad that ages while cached is also dropped.
        ReflectionHelpers.setField(fresh, "loadedAt", expired);
        assertNull(AdCache.pollBanner());

        InterstitialAd interstitial = new AdmobInterstitialAd();
        interstitial.setConfig(new AdConfig.Builder().setContext(RuntimeEnvironment.getApplication()).build());
        interstitial.setListener(ignoring(InterstitialAdListener.class));
        interstitial.load();
        // Interstitials have their own entry and follow the same take-once rule.
        AdCache.cacheInterstitial(interstitial);
        assertSame(interstitial, AdCache.pollInterstitial());
        assertNull(AdCache.pollInterstitial());
    }

    @Test
    public void adConfigManagerSortsStoresAndForgets() {
        PreferenceCache prefs = PreferenceCache.getInstance();
        // An array so the provider lambda can see the remote value change.
        String[] remote = {"{\"config\":[{\"partener\":\"c\",\"sort\":3},{\"partener\":\"a\",\"sort\":1},"
                + "{\"partener\":\"b\",\"sort\":1}],\"interval\":0,\"limit\":1}"};
        AdManager.init(RuntimeEnvironment.getApplication(), scene -> remote[0]);
        AdConfigManager manager = AdConfigManager.getInstance();
        SceneConfig sorted = manager.getSceneConfig("sorted_banner");
        // Sorted by sort value; a and b share sort 1 and keep their given order.
        assertEquals("a,b,c", sorted.getConfig().stream().map(AdStrategy::getPartener).collect(Collectors.joining(",")));
        // The raw remote string is stored under the scene name.
        assertEquals(remote[0], prefs.getString("sorted_banner"));
        remote[0] = "{\"config\":[],\"limit\":9}";
        // A later remote change is not read: the same parsed object comes back.
        assertSame(sorted, manager.getSceneConfig("sorted_banner"));

        prefs.putString("gone_banner", remote[0]);
        remote[0] = "";
        // An empty remote value gives null and blanks the stored string.
        assertNull(manager.getSceneConfig("gone_banner"));
        assertEquals("", prefs.getString("gone_banner"));
        AdManager.setEnabled(false);
        prefs.putString("kept_banner", "{\"config\":[],\"limit\":4}");
        // With ads disabled, the stored config (limit 4) is parsed even though the remote value is
        // still empty.
        assertEquals(4, manager.getSceneConfig("kept_banner").getLimit());
    }

    @Test
    public void keyBuilderJoinsPositionAndType() {
        assertEquals("splash_interstitial", KeyBuilder.buildKey("splash", "interstitial"));
        // A null position becomes the text "null" in the key.
        assertEquals("null_banner", KeyBuilder.buildKey(null, "banner"));
    }
}
