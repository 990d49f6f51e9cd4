/*
 * Robolectric tests that drive the tab page from a launcher start through the address bar, home
 * page, page menu, download button and history screen. Each test starts with emptied tables, the
 * two preference keys removed, and a fresh local HTTP server. For every HTML path the server
 * returns a page titled with the file's base name that references an image and a same-named mp4;
 * for mp4 paths it returns 2048 bytes. Robolectric's WebView fetches nothing, so engineLoads reads
 * the last loaded URL from that server and replays the client callbacks, letting the app's title,
 * history and video sniffing code run on real markup. Database reads go through onDb so they see
 * the app's queued writes.
 */
package com.dalmetor.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalmetor.downloader.activity.HistoryActivity;
import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SettingsActivity;
import com.dalmetor.downloader.activity.VideoPlayerActivity;
import com.dalmetor.downloader.beans.DownloadInfo;
import com.dalmetor.downloader.beans.TabInfo;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.beans.VideoSource;
import com.dalmetor.downloader.db.AppDatabase;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.dialog.NoDownloadDialog;
import com.dalmetor.downloader.dialog.YoutubeTipDialog;
import com.dalmetor.downloader.service.DownloadVideoService;
import com.dalmetor.downloader.ui.DownloadSelectDialog;
import com.dalmetor.downloader.ui.WebFragment;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.util.UrlHelper;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.PreferenceCache;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The browser page of a tab, from the app's start; the test plays the web engine's part. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The one permission the download button asks for; granting it up front lets the button open
     * the list without the request flow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Created and started in setUp, stopped in tearDown, so each test has its own port.
     */
    private HttpServer server;
    private String base;

    /**
     * Clears what an earlier test left before the server starts, since the app keeps its database
     * and preferences across tests in the process.
     */
    @Before
    public void setUp() throws Exception {
        // A touch screen, as users have: a view that gives up the focus does not get it back.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // A new user: what an earlier test in this process stored goes.
        onDb(() -> {
            // Goes through onDb so the clear is queued after any write the app still has pending
            // on its executor.
            AppDatabase.getInstance().clearAllTables();
            // The Callable has to return something; nothing here is read.
            return null;
        });
        // Drops desktop mode and the chosen search engine, so a test that switched them does not
        // change how the next one loads URLs.
        forgetSettings();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path, so any page name a test types gets a page.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Keeps the last path segment without ".html": "/youtube/watch.html" gives "watch",
            // which becomes the title that tests later assert.
            String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
            // Mp4 paths get 2048 bytes, which the select dialog shows as "2.0KB"; every other path
            // gets the HTML page.
            byte[] body = path.endsWith(".mp4") ? new byte[2048]
                    : ("<html><head><title>" + name + "</title></head><body><img src=\"/logo.png\">"
                    + "<video src=\"/media/" + name + ".mp4\"></video></body></html>").getBytes(StandardCharsets.UTF_8);
            // A HEAD request gets the body's length in Content-Length and no body (-1), so a size
            // check sees the same 2048 a GET would.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                // Fixed-length response: the declared length must equal the bytes written.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange; without it the client waits for the rest of the response.
            exchange.close();
        });
        server.start();
        // Reads the port the OS assigned.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * stop(0) closes at once, without waiting for open exchanges; settings are removed again so
     * other test classes start clean.
     */
    @After
    public void tearDown() {
        server.stop(0);
        forgetSettings();
    }

    /**
     * These are the keys the tests change, through the search engine dialog and the desktop mode
     * menu item.
     */
    static void forgetSettings() {
        PreferenceCache.getInstance().remove("web_desktop_mode");
        PreferenceCache.getInstance().remove("search_url");
    }

    /**
     * Walks the address bar's cases in turn: full URL, bare domain, plain words on the default
     * engine and then on an engine chosen in Settings, empty input, and the action icon.
     */
    @Test
    public void addressBarLoadsUrlsDomainsAndSearches() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "page.html");
        assertEquals(base + "page.html", loaded(home));
        type(home, "example.com");
        assertEquals("https://example.com", loaded(home));
        // Words with no dot go to a search on the default engine.
        type(home, "cats");
        assertEquals("https://www.google.com/search?&q=cats&oq=cats", loaded(home));
        menu(home, R.id.settings_settings);
        Activity settings = next(home, SettingsActivity.class);
        clickText(settings.getWindow().getDecorView(), "Search engine");
        // Choosing the engine in Settings changes the next search on the tab page, because both
        // read the same preference.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "www.bing.com");
        type(home, "dogs");
        assertEquals("https://www.bing.com/search?q=dogs", loaded(home));
        // Counted before the empty entry so the check proves exactly one toast per press.
        int toasts = ShadowToast.shownToastCount();
        type(home, "");
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // one press, one toast
        assertEquals("empty", ShadowToast.getTextOfLatestToast());
        AutoCompleteTextView input = view(home, R.id.autoTvUrl);
        // While the field has focus the action icon clears it and loads nothing.
        input.requestFocus();
        input.setText("typed");
        view(home, R.id.imgAction).performClick();
        assertEquals("", input.getText().toString());
        // Without focus the same icon reloads; earlier address bar loads were loadUrl calls, so
        // the reload count is exactly 1.
        input.clearFocus();
        view(home, R.id.imgAction).performClick();
        assertEquals(1, shadowOf(webView(home)).getReloadInvocations());
    }

    @Test
    public void homePageOffersHotWordsAndBookmarkGrid() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        ViewGroup words = view(home, R.id.flow);
        // The home page shows six hot words; the first is "funny cats".
        assertEquals(6, words.getChildCount());
        words.getChildAt(0).performClick();
        // Built with buildSearchUrl so the expected URL follows whatever engine is set.
        assertEquals(AppHelper.buildSearchUrl("funny cats"), loaded(home));
        type(home, base + "cats.html");
        // The page must report its title before it is bookmarked.
        engineLoads(home);
        menu(home, R.id.setting_add_bookmarks);
        AppStartTest.waitFor(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
        // The drawer's home button brings back the default page with its bookmark grid.
        home.findViewById(R.id.drawer_img_home).performClick();
        idle();
        assertEquals(View.VISIBLE, view(home, R.id.ll_default).getVisibility());
        View tile = row(view(home, R.id.recyclerview), 0);
        // The tile shows the host taken from base.
        assertEquals("127.0.0.1", ((TextView) tile.findViewById(R.id.text_host)).getText().toString());
        tile.performClick();
        assertEquals(base + "cats.html", loaded(home));
    }

    @Test
    public void visitsAreKeptInHistoryTabAndCompletions() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "page.html");
        engineLoads(home);
        // One visit, stored with the title the server put in the page.
        List<VideoSource> visits = onDb(() -> AppDatabase.getInstance().historyDao().getHistoryPage(0, 10));
        assertEquals(1, visits.size());
        assertEquals(base + "page.html", visits.get(0).getPageUrl());
        assertEquals("page", visits.get(0).getTitle());
        TabInfo tab = onDb(DbAccess::getAllTabs).get(0);
        assertEquals(base + "page.html", tab.getUrl());
        assertEquals("page", tab.getTitle());
        type(home, base + "other.html");
        engineLoads(home);
        AutoCompleteTextView input = view(home, R.id.autoTvUrl);
        // Only page.html matches "pag"; other.html is visited so the completion list has something
        // to leave out.
        input.setText("pag");
        AppStartTest.waitFor(() -> input.getAdapter().getCount() == 1);
        // Clicking the suggestion row loads its URL.
        input.getAdapter().getView(0, null, (ViewGroup) input.getParent()).performClick();
        assertEquals(base + "page.html", loaded(home));
    }

    @Test
    public void pageMenuActs() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "page.html");
        engineLoads(home);
        menu(home, R.id.setting_add_bookmarks);
        AppStartTest.waitFor(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
        // A second add of the same page is refused, so one bookmark remains.
        menu(home, R.id.setting_add_bookmarks);
        AppStartTest.waitFor(() -> "This page is already bookmarked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, onDb(() -> DbAccess.getBookMarkDao().getAllBookMarks()).size());
        // The bookmarks item opens the drawer at the end edge with the list of bookmarks.
        menu(home, R.id.setting_bookmarks);
        HomeTest.settle(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.booklist)).getAdapter().getItemCount());
        menu(home, R.id.setting_share);
        // Shared as the title, a newline, then the URL, inside a chooser.
        assertEquals("page\n" + base + "page.html", sharedText(home));
        menu(home, R.id.setting_copy);
        assertEquals(base + "page.html", clipboard(home));
        menu(home, R.id.settings_settings);
        next(home, SettingsActivity.class);
        // Desktop mode is stored, switches to a desktop-style user agent and reloads the page
        // once.
        menu(home, R.id.settings_mode);
        assertTrue(PreferenceCache.getInstance().getBoolean("web_desktop_mode", false));
        assertTrue(webView(home).getSettings().getUserAgentString().contains("X11"));
        assertEquals(1, shadowOf(webView(home)).getReloadInvocations());
        menu(home, R.id.setting_history);
        next(home, HistoryActivity.class);
    }

    @Test
    public void videosOfAPageAreFound() throws Exception {
        // Granted first so that this test reaches the list without the permission flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "page.html");
        engineLoads(home);
        ImageView fab = view(home, R.id.fabDownload);
        // The button turns animated once a video URL has been intercepted.
        AppStartTest.waitFor(() -> lit(fab));
        assertTrue(lit(fab));
        fab.performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof DownloadSelectDialog);
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // The image and the video are both intercepted, but only the mp4 is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        // The file name comes from the video URL and the page title "page".
        assertEquals(UrlHelper.buildFileName(base + "media/page.mp4", "page"), text(row(list, 0), R.id.tv_url));
        assertEquals("2.0KB", text(row(list, 0), R.id.tv_size));
        select.dismiss();
        // A page under "/youtube/" gets the tip dialog in place of the list.
        type(home, base + "youtube/watch.html");
        engineLoads(home);
        fab.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof YoutubeTipDialog);
    }

    @Test
    public void downloadButtonAsksPermissionAndOffersTheVideos() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "page.html");
        engineLoads(home);
        ImageView fab = view(home, R.id.fabDownload);
        AppStartTest.waitFor(() -> lit(fab));
        // Each press below follows one branch of the permission flow; the toast text depends on
        // the rationale flag in force when the denial arrives.
        fab.performClick(); // asked; the user denies
        // Set before the answer so the app sees it while handling the denial.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(home, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        fab.performClick(); // the rationale; the user denies
        rationale(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the rationale adds a second toast to the first denial's.
        assertEquals(2, ShadowToast.shownToastCount());
        fab.performClick(); // the rationale; the user allows, then denies for good
        rationale(AlertDialog.BUTTON_POSITIVE);
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        answer(home, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage permission denied. Turn it on in the system settings.", ShadowToast.getTextOfLatestToast());
        fab.performClick(); // asked again; granted
        answer(home, PackageManager.PERMISSION_GRANTED);
        // Once granted, the press opens the select dialog straight away.
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.tv_select_all).performClick();
        select.findViewById(R.id.tv_download).performClick();
        idle();
        // The chosen videos leave the app in the service intent, under that extra key.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadVideoService.class.getName(), started.getComponent().getClassName());
        List<DownloadInfo> handed = started.getParcelableArrayListExtra("extra_download_info_list");
        assertEquals(base + "media/page.mp4", handed.get(0).getPath());
        // Once the video is handed over, the page has nothing left to offer, so the button goes
        // dark.
        AppStartTest.waitFor(() -> !lit(fab));
        fab.performClick(); // the page's list is empty now
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoDownloadDialog);

        // A stored record for the same video URL with a file path, so the next sniff finds it
        // already downloaded.
        VideoInfo done = new VideoInfo();
        done.setVideoUrl(base + "media/page.mp4");
        done.setFilePath("/sdcard/page.mp4");
        done.setStatus((byte) -3);
        onDb(() -> DbAccess.insertVideos(Collections.singletonList(done)));
        type(home, base + "page.html");
        engineLoads(home);
        AppStartTest.waitFor(() -> lit(fab));
        fab.performClick();
        View item = row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), 0);
        // A video already downloaded offers a redownload, and its view action plays the stored
        // file.
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_redownload).getVisibility());
        item.findViewById(R.id.tv_view_downloaded).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("/sdcard/page.mp4", play.getData().getPath());
    }

    @Test
    public void historyScreenListsCopiesSharesDeletesAndOpens() throws Exception {
        HomeActivity home = AppStartTest.startFromLauncher();
        type(home, base + "first.html");
        engineLoads(home);
        type(home, base + "second.html");
        engineLoads(home);
        HomeTest.page(home, R.id.navigation_setting);
        HistoryActivity history = HomeTest.follow(home, "History", HistoryActivity.class);
        // Saves and stops the home screen as the system does when History covers it, so the test
        // checks that History still works then.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, new Bundle());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home); // Home under History
        RecyclerView list = history.findViewById(R.id.history);
        AppStartTest.waitFor(() -> list.getAdapter() != null);
        // Newest visit first.
        assertEquals(base + "second.html", text(row(list, 0), R.id.history_url));
        assertEquals(base + "first.html", text(row(list, 1), R.id.history_url));
        // The second argument is the row position; copy, share and delete all act on row 0.
        history.onMenuItemSelected(R.id.history_copy, 0);
        assertEquals(base + "second.html", clipboard(history));
        history.onMenuItemSelected(R.id.history_share, 0);
        assertEquals("second\n" + base + "second.html", sharedText(history));
        history.onMenuItemSelected(R.id.history_delete, 0);
        // After the delete, the older visit moves up to row 0, and one row is left in the
        // database.
        assertEquals(base + "first.html", text(row(list, 0), R.id.history_url));
        assertEquals(1, onDb(() -> AppDatabase.getInstance().historyDao().getHistoryPage(0, 10)).size());
        row(list, 0).performClick();
        idle();
        // Opening a row closes History and loads the URL on the tab page.
        assertTrue(history.isFinishing());
        assertEquals(base + "first.html", loaded(home)); // on the tab page again
    }

    @Test
    public void historySwipedUpBeforeItsListArrives() {
        // A TestScheduler runs nothing until it is advanced, so the history query stays pending
        // for the whole test.
        RxJavaPlugins.setIoSchedulerHandler(io -> new TestScheduler()); // the query has not returned
        try {
            RecyclerView list = Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.history);
            long t = SystemClock.uptimeMillis();
            // A swipe up from y 800 to 600 on a list that has no adapter yet.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 600, 0));
            // Lets the work posted by the swipe run; the list must still have no adapter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNull(list.getAdapter());
        } finally {
            // In finally so the next test gets the real schedulers even after a failure.
            RxJavaPlugins.reset();
        }
    }

    /**
     * The visible WebFragment is the current tab; a hidden one belongs to another tab.
     */
    static WebFragment web(HomeActivity home) {
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment && ((WebFragment) f).isVisible()) {
                return (WebFragment) f;
            }
        }
        throw new AssertionError("no tab page");
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(HomeActivity home, int id) {
        return (T) web(home).getView().findViewById(id);
    }

    static WebView webView(HomeActivity home) {
        // The WebView is the first child of the ll_webview container.
        return (WebView) ((ViewGroup) view(home, R.id.ll_webview)).getChildAt(0);
    }

    static String loaded(HomeActivity home) {
        // The shadow records the last loadUrl; nothing is fetched.
        return shadowOf(webView(home)).getLastLoadedUrl();
    }

    /**
     * Sends Enter down and up as a keyboard does, then runs the main looper so the load happens
     * before the caller checks it.
     */
    static void type(HomeActivity home, String text) {
        AutoCompleteTextView input = view(home, R.id.autoTvUrl);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The engine's part: fetches the page the app loads and reports it through the app's clients. */
    static void engineLoads(HomeActivity home) throws Exception {
        WebView view = webView(home);
        String url = loaded(home);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(html);
        // Expects the title tag the server always writes; without a match, group throws
        // IllegalStateException.
        title.find();
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        Matcher src = Pattern.compile("src=\"([^\"]+)\"").matcher(html);
        while (src.find()) {
            // Each src resolves against the page URL: "/media/page.mp4" on base + "page.html"
            // gives base + "media/page.mp4".
            shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new URL(new URL(url), src.group(1)).toString());
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    static boolean lit(ImageView fab) {
        // Animated when the drawable was created from download_frame_anim; any other drawable
        // means no videos.
        return shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.download_frame_anim;
    }

    /** The host's answer to the app's last permission request. */
    static void answer(HomeActivity home, int result) {
        // Grants in the shadow application first, so permission checks after the answer pass.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The result holds one entry, so the last request must be for one permission.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // Delivered as the platform does, through the activity result path with the
        // requestPermissions tag, which reaches onRequestPermissionsResult.
        shadowOf(home).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Checks the rationale's message first, so the click goes to the storage rationale and not
     * another dialog.
     */
    static void rationale(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission is needed to save videos.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    static void menu(HomeActivity home, int id) {
        shadowOf(home).clickMenuItem(id);
        idle();
    }

    /**
     * Robolectric only records a started activity, so it is checked and then built from the same
     * intent.
     */
    static Activity next(HomeActivity home, Class<? extends Activity> type) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String sharedText(Activity activity) {
        // Share goes through a chooser; the text is in the wrapped intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String clipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; an empty clipboard gives a
        // NullPointerException.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView creates no rows until it is measured and laid out; at 1080 by 1920,
        // positions outside that area return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search; every matching TextView is clicked, so the text should be unique under
     * root.
     */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View target = root;
            // Climbs to the nearest clickable ancestor, since a label such as a preference title
            // often is not clickable itself.
            while (!target.isClickable()) {
                target = (View) target.getParent();
            }
            target.performClick();
            idle();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Runs on the app's database thread, after the writes handed to it before. */
    static <T> T onDb(Callable<T> call) throws Exception {
        // get blocks until the task ends and rethrows the callable's exception inside an
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        AppExecutors.getInstance().execute(task);
        return task.get();
    }

    static void idle() {
        // Runs the main looper's tasks that are due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
