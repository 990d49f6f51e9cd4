/*
 * Robolectric tests that start the app from the launcher and check its ads and Firebase use:
 * remote config values and fetch callbacks, stored scene configs, banner display records, the
 * splash interstitial limit and dialog, and the logs of analytics and messaging services. Each
 * test first calls startFromLauncher, so the first launch is over before the ad checks. The
 * helpers run Room reads on a worker thread, count today's display records, search ShadowLog,
 * click and drain the main looper, find views inside the visible fragment, and relaunch
 * SplashActivity. The FirebaseRemoteConfig shadow makes fetch succeed or fail by a static flag,
 * and the @After method resets that flag and the static AdManager listener so no test inherits
 * them.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.AppStartTest.startFromLauncher;
import static com.dalmetor.downloader.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SplashActivity;
import com.dalmetor.downloader.firebase.MessageService;
import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.downloader.firebase.TokenService;
import com.dalmetor.downloader.ui.DownloadFinishFragment;
import com.dalmetor.downloader.ui.DownloadProgressFragment;
import com.dalmetor.downloader.ui.WebFragment;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.AdManager;
import com.dalmetor.network.bean.SceneConfig;
import com.dalmetor.network.cache.AdConfigManager;
import com.dalmetor.network.db.AdDatabase;
import com.dalmetor.network.db.DisplayRecordHelper;
import com.dalmetor.network.util.PreferenceCache;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Ads and Firebase from the app's start: remote config, scene configs, banners, splash ad, services.
 * The remote config server's stand-in can go offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.ShadowOfflineConfig.class)
public class AdsTest {

    /** Runs a database read off the main thread, as Room requires. */
    static <T> T offMain(Callable<T> call) {
        // FutureTask.get blocks the test thread until the worker ends, so the caller gets the
        // result synchronously. A failure inside the call arrives wrapped in an ExecutionException
        // and becomes an AssertionError, which fails the test.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts today's records for the scene with action "normal". The banner test reads it before
     * and after, so rows left by earlier steps don't change its outcome.
     */
    static int shows(String scene) {
        return offMain(() -> DisplayRecordHelper.countTodayShows(scene, "normal"));
    }

    static boolean logged(String tag, String text) {
        // Matches by substring over every log line captured for the tag so far, so extra text
        // around the expected words still counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    static void tap(View view) {
        view.performClick();
        // performClick runs the handler at once; idling then runs whatever it posted to the main
        // looper, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T pageView(HomeActivity home, Class<? extends Fragment> page, int id) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The isVisible check skips instances of the class that are added but not shown, so
            // the view comes from the page on screen.
            if (page.isInstance(fragment) && fragment.isVisible()) {
                return fragment.getView().findViewById(id);
            }
        }
        // Failing here names the fragment class that wasn't on screen.
        throw new AssertionError(page + " not shown");
    }

    static void clearRecords() {
        offMain(() -> {
            // clearAllTables may not run on the main thread, hence offMain; the null return only
            // satisfies Callable.
            AdDatabase.getInstance().clearAllTables();
            return null;
        });
    }

    static void insertRow(String position, String action, long showTime) {
        offMain(() -> {
            // Raw SQL lets the test set showTime freely, in seconds as the callers use it. action
            // is backquoted because ACTION is an SQLite keyword.
            AdDatabase.getInstance().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO DisplayRecord (position, `action`, showTime) VALUES (?, ?, ?)",
                    new Object[] {position, action, showTime});
            return null;
        });
    }

    /** The launcher starts the app again, after the first launch. */
    static ActivityController<SplashActivity> laterLaunch() {
        // getNextStartedActivity removes each intent it returns, so the empty loop ends once the
        // queue is drained and later checks see only this launch's intents.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what earlier screens started is not this launch's
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dalmetor.downloaderplay", SplashActivity.class.getName());
        // setup takes the activity through create, start, resume and visible, as the first launch
        // did.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** The network stand-in answers the fetch; offline makes it fail. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ShadowOfflineConfig {
        /**
         * Static so tests flip it without a shadow instance; backOnline sets it back after each
         * test.
         */
        static boolean offline;

        @Implementation
        public Task<Void> fetch(long cacheExpirationSeconds) {
            // The task gets the inverse of the flag, so fetches report success while online and
            // failure while offline.
            return new Task<>(!offline);
        }
    }

    @After
    public void backOnline() {
        ShadowOfflineConfig.offline = false;
        // The listener is a static field of AdManager, so without this a listener set by one test
        // would keep receiving events in later ones.
        ReflectionHelpers.setStaticField(AdManager.class, "listener", null);
    }

    @Test
    public void remoteConfigReadsDefaultsAndItsFetchSetsTheAdState() throws Exception {
        startFromLauncher();
        assertTrue(AdManager.isEnabled());
        assertEquals("https://example.com/privacy", RemoteConfigHelper.getString("privacy_policy_url"));
        assertEquals(1L, RemoteConfigHelper.getLong("app_version"));
        assertTrue(RemoteConfigHelper.getBlackList().contains("www.google-analytics.com"));
        int[] callbacks = {0};
        // The counter lives in an array so the lambda can change it; one successful fetch calls
        // back exactly once.
        RemoteConfigHelper.fetchRemoteConfig(() -> callbacks[0]++);
        assertEquals(1, callbacks[0]);

        // An offline fetch must not call back, and it leaves ads disabled.
        ShadowOfflineConfig.offline = true;
        RemoteConfigHelper.fetchRemoteConfig(() -> callbacks[0]++);
        assertEquals(1, callbacks[0]);
        assertFalse(AdManager.isEnabled());
    }

    @Test
    public void sceneConfigsComeFromRemoteConfigAndAreStored() throws Exception {
        startFromLauncher();
        PreferenceCache prefs = PreferenceCache.getInstance();
        // The scene's raw remote config string is what PreferenceCache stores under the same key.
        assertEquals(RemoteConfigHelper.getString("splash_interstitial"), prefs.getString("splash_interstitial"));
        SceneConfig config = AdConfigManager.getInstance().getSceneConfig("finish_banner");
        // The partners keep the order of the config: index 0 then index 1.
        assertEquals("admob", config.getConfig().get(0).getPartener());
        assertEquals("audience", config.getConfig().get(1).getPartener());
        assertEquals(50, config.getLimit());
        assertEquals(RemoteConfigHelper.getString("finish_banner"), prefs.getString("finish_banner"));
    }

    @Test
    public void progressAndFinishedPagesShowTheirBannerAndRecordTheShowOnceInSeconds() throws Exception {
        HomeActivity home = startFromLauncher();
        // Baselines taken before opening the pages, since records from the start may already
        // exist.
        int progressShows = shows("progress_banner");
        int finishShows = shows("finish_banner");
        tap(home.findViewById(R.id.navigation_progress));
        ViewGroup progressAd = pageView(home, DownloadProgressFragment.class, R.id.llAdRoot);
        // Banners load asynchronously, so the test waits until the ad container gets a child.
        waitFor(() -> progressAd.getChildCount() > 0);
        tap(home.findViewById(R.id.navigation_finished));
        ViewGroup finishAd = pageView(home, DownloadFinishFragment.class, R.id.llAdRoot);
        waitFor(() -> finishAd.getChildCount() > 0);
        // Time in seconds, taken once both banners are up, to bound the recorded show time.
        long now = System.currentTimeMillis() / 1000;

        assertEquals("Ad", ((TextView) ((ViewGroup) progressAd.getChildAt(0)).getChildAt(0)).getText());
        assertEquals(1, finishAd.getChildCount());
        // Records are written in the background; the exact checks that follow prove each banner
        // was recorded once, not once per layout or wait.
        waitFor(() -> shows("progress_banner") > progressShows && shows("finish_banner") > finishShows);
        assertEquals(progressShows + 1, shows("progress_banner"));
        assertEquals(finishShows + 1, shows("finish_banner"));
        long last = offMain(() -> DisplayRecordHelper.getLastShowTime("progress_banner", "normal"));
        // Accepts a show time from five seconds before now up to now, e.g. now = 1000 accepts 995
        // to 1000; the message prints both values on failure.
        assertTrue(last + " vs " + now, last <= now && last >= now - 5);
    }

    @Test
    public void splashInterstitialWaitsOnceTheDailyLimitIsReached() throws Exception {
        startFromLauncher();
        // Clearing first makes the 20 inserted rows the only ones counted.
        clearRecords();
        for (int i = 0; i < 20; i++) {
            // The current time in seconds puts each row in today, so the scene reaches 20 shows.
            insertRow("splash_interstitial", "normal", System.currentTimeMillis() / 1000);
        }
        SplashActivity splash = laterLaunch().get();
        waitFor(splash::isFinishing);
        assertTrue(logged("DownLoader", "CheckResult{code=103, msg='splash_interstitial displayed 20 limit is 20'}"));
        // Once the limit is hit the splash finishes with its counter showing "0s", and no new show
        // is recorded, as the count of 20 below checks.
        assertEquals("0s", ((TextView) splash.findViewById(R.id.tvCounter)).getText().toString());
        assertEquals(20, shows("splash_interstitial"));
    }

    @Test
    public void laterLaunchShowsTheSplashInterstitialThenOpensHome() throws Exception {
        startFromLauncher();
        clearRecords();
        List<String> reports = new ArrayList<>();
        ReflectionHelpers.setStaticField(AdManager.class, "listener",
                (AdManager.EventListener) (scene, params) -> reports.addAll(params.values()));
        SplashActivity splash = laterLaunch().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog ad = ShadowDialog.getLatestDialog();
        TextView counter = splash.findViewById(R.id.tvCounter);
        String shownAt = counter.getText().toString();
        // Real time passes while the dialog is up; the counter text must not change during it.
        Thread.sleep(1500);
        // A condition already true skips the polling loop, so this only drains the main looper
        // once.
        waitFor(() -> true);
        assertTrue(ad.isShowing());
        assertFalse(splash.isFinishing());
        assertEquals(shownAt, counter.getText().toString());
        assertFalse(reports.contains("click"));
        // The first child of the dialog's content holds the ad views: child 0 is tapped as the ad,
        // child 1 as the control that ends it.
        ViewGroup adViews = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        tap(adViews.getChildAt(0));
        assertTrue(reports.contains("click"));

        tap(adViews.getChildAt(1));
        waitFor(splash::isFinishing);
        // Ending the ad finishes the splash and starts Home.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The show is recorded in the background, so the test waits for it and then checks that
        // exactly one was written.
        waitFor(() -> shows("splash_interstitial") > 0);
        assertEquals(1, shows("splash_interstitial"));
    }

    @Test
    public void firebaseServicesAndAnalyticsReachTheirStandIns() throws Exception {
        HomeActivity home = startFromLauncher();
        assertTrue(logged("FirebaseAnalytics", "event splash_start"));
        assertTrue(logged("MobclickAgent", "page start HomeActivity"));
        // Pausing the relaunched splash is what logs its page end.
        laterLaunch().pause();
        assertTrue(logged("MobclickAgent", "page end SplashPage"));
        tap(home.findViewById(R.id.navigation_progress));
        waitFor(() -> logged("MobclickAgent", "page start DownloadProgressFragment"));
        assertTrue(logged("FirebaseAnalytics", "event home_progress"));
        tap(home.findViewById(R.id.navigation_tab));
        ViewGroup hotWords = pageView(home, WebFragment.class, R.id.flow);
        // No idle here: the hot word event is expected in the log right after the click.
        hotWords.getChildAt(0).performClick();
        assertTrue(logged("FirebaseAnalytics", "event hot_words Bundle[{word=funny cats}]"));

        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1")
                .putExtra("google.message_id", "m-1").putExtra("title", "Hello");
        // startCommand delivers the messaging intent to the service, which logs the sender, the
        // message id and each extra as an attribute.
        Robolectric.buildService(MessageService.class, message).create().startCommand(0, 1);
        assertTrue(logged("DownLoader", "From: sender-1"));
        assertTrue(logged("DownLoader", "getMessageId: m-1"));
        assertTrue(logged("DownLoader", "attribute: title = Hello"));

        Robolectric.buildService(TokenService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(logged("FirebaseInstanceId", "token refreshed"));
    }
}
