/*
 * Covers the app's screens outside downloading: splash and push extras, browser tabs and
 * bookmarks, bottom navigation badges, back presses, links from other apps, the Mine menu,
 * settings with the folder picker, the guide, About, search URLs and the preference cache. Each
 * test starts from freshInstall(), which resets the singletons and database tables that
 * Robolectric keeps between tests. It also gets a local server that answers each path with an
 * empty HTML page, and a 404 for icons. The web engine is not real, so helpers such as pageLoads()
 * call the WebView callbacks directly, and list rows are read by laying a RecyclerView out at a
 * fixed size. Looper time is advanced with settle() or until().
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.AppStartTest.*;
import static com.dalmetor.downloaderplay.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.*;
import android.os.*;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.bumptech.glide.Glide;
import com.dalmetor.downloader.activity.*;
import com.dalmetor.downloader.beans.*;
import com.dalmetor.downloader.db.*;
import com.dalmetor.downloader.dialog.RateDialog;
import com.dalmetor.downloader.service.DownloadVideoService;
import com.dalmetor.downloader.ui.*;
import com.dalmetor.downloader.util.*;
import com.dalmetor.downloader.views.BottomNavigationViewEx;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.PreferenceCache;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import q.rorbin.badgeview.QBadgeView;

/** Splash, Home, the Mine menu, Settings with its folder picker, the guide, About, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * POLICY is the privacy policy address the app is expected to load or view.
     */
    static final String HOME = HomeActivity.class.getName(), POLICY = "https://example.com/privacy";
    /**
     * A fresh server is created for each test on a free port; base holds its address for page
     * URLs.
     */
    static HttpServer server;
    static String base;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        freshInstall();
        // Port 0 lets the system choose a free port, which base records after start().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Icon requests get a 404 and every other path gets an empty HTML page.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".ico") ? 404 : 200, 0);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Removes the scheduler handlers installed by the splash test, so later tests use the real
        // RxJava schedulers.
        RxJavaPlugins.reset();
        freshInstall();
    }

    /** Robolectric makes a new application per test but keeps the app's singletons: reset them. */
    static void freshInstall() throws Exception {
        // Sets the private static instance to null, so the next getInstance() builds a cache for
        // the new application.
        Field prefs = PreferenceCache.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Glide.tearDown();
        // The database work runs on its own thread through onDisk(), and history, tabs and
        // bookmarks are emptied.
        onDisk(() -> {
            AppDatabase db = AppDatabase.getInstance();
            db.historyDao().clearHistory();
            for (TabInfo tab : db.tabDao().getAll()) db.tabDao().delete(tab);
            for (VideoItem b : db.bookMarkDao().getAllBookMarks()) db.bookMarkDao().deleteBookMark(b);
            return null;
        });
    }

    /**
     * Runs the work on a new thread and joins it; any failure comes back as an AssertionError.
     */
    static <T> T onDisk(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Half a second of the main looper, drawing a frame every 20 ms as the display would. */
    static void settle(Activity activity) {
        // The canvas matches the decor size, so the window must already be laid out: createBitmap
        // rejects a width or height of zero.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }

    /**
     * Up to 200 rounds of 100 ms looper time and 20 ms real time (20 s virtual), then asserts the
     * condition so a timeout fails the test.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static PreferenceCache prefs() {
        return PreferenceCache.getInstance();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String started(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /**
     * Returns the first WebFragment that is not hidden, or null when no tab is shown.
     */
    static WebFragment tab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebFragment && !f.isHidden()) return (WebFragment) f;
        }
        return null;
    }

    static View onTab(HomeActivity home, int id) {
        return tab(home).getView().findViewById(id);
    }

    static WebView web(HomeActivity home) {
        return (WebView) ((ViewGroup) onTab(home, ll_webview)).getChildAt(0);
    }

    /** The user types a URL and presses Enter; the engine then loads the page. */
    static void open(HomeActivity home, String url, String title) {
        // The Enter key event makes the app load the typed text.
        TextView input = (TextView) onTab(home, autoTvUrl);
        input.setText(url);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pageLoads(home, url, title);
    }

    static void pageLoads(HomeActivity home, String url, String title) {
        WebView wv = web(home);
        // Pushing the URL into the shadow history gives getUrl() and back navigation an entry to
        // work with.
        shadowOf(wv).pushEntryToHistory(url);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        settle(home);
    }

    /**
     * Exact 600x3000 specs bind as many rows as fit, so rows can be read by child index.
     */
    static RecyclerView laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        return (RecyclerView) list;
    }

    /**
     * The child index is the on-screen position, so only rows within the 3000 px height can be
     * read.
     */
    static View row(HomeActivity home, int row) {
        return laidOut(home.findViewById(rvTabList)).getChildAt(row);
    }

    static String title(HomeActivity home, int row) {
        return text(row(home, row).findViewById(url_page_tv));
    }

    static boolean leftOpen(HomeActivity home) {
        return ((DrawerLayout) home.findViewById(drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /** Opens the tab drawer from the page's tab count if needed, then taps the view (with row -1 a
      * drawer button, with NO_ID the row itself). */
    static void inDrawer(HomeActivity home, int row, int viewId) {
        // The tab count opens the drawer only when it is closed; tapping it again would not leave
        // it open.
        if (!leftOpen(home)) onTab(home, tvTabcount).performClick();
        settle(home);
        (row < 0 ? home.findViewById(viewId) : viewId == View.NO_ID ? row(home, row)
                : row(home, row).findViewById(viewId)).performClick();
        settle(home);
    }

    /**
     * Registers a handler for ACTION_VIEW of that URL, so the package manager finds an activity
     * for it.
     */
    static void installBrowser(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "com.example.browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * Reads the data of the intent wrapped in a chooser's EXTRA_INTENT.
     */
    static String viewed(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /**
     * A first launch shows the rules text with its policy link and waits for the start button. A
     * later launch counts down on a test clock and then opens Home.
     */
    @Test
    public void splashFirstAndLaterLaunch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        SplashActivity first = splash(launch);
        Spanned rules = (Spanned) ((TextView) first.findViewById(tvRules)).getText();
        ClickableSpan policy = rules.getSpans(0, rules.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", rules.subSequence(rules.getSpanStart(policy), rules.getSpanEnd(policy)).toString());
        assertTrue(rules.toString().endsWith(" our Privacy Policy"));
        installBrowser(POLICY);
        policy.onClick(first.findViewById(tvRules));
        assertEquals(POLICY, viewed(next(first)));
        first.onBackPressed();
        assertNull(next(first));
        first.findViewById(btnStart).performClick();
        assertEquals(HOME, started(first));
        assertFalse(prefs().getBoolean("is_first_launch", true));

        // The splash countdown runs on the computation scheduler, so advancing this clock steps it
        // one second at a time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Holds back the splash interstitial's check: a shown ad stops the countdown until it is closed.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler());
        // The flag saved by the first launch makes this splash a later launch.
        SplashActivity later = splash(launch);
        assertEquals("1.0", text(later.findViewById(tvVersion)));
        // Each second the counter shows the next value and starts nothing, until the third advance
        // opens Home.
        for (String shown : new String[] {"3s", "2s", "1s"}) {
            assertEquals(shown, text(later.findViewById(tvCounter)));
            assertNull(next(later));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(HOME, started(later));
        // Back on a later splash opens Home at once, without waiting for the countdown.
        SplashActivity backed = splash(launch);
        backed.onBackPressed();
        assertEquals(HOME, started(backed));
    }

    static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Builds the intent a push would deliver and returns what the splash starts from it.
     */
    static Intent pushed(String action, String arg) {
        Intent push = new Intent(app(), SplashActivity.class).putExtra("fcm_push_action", action).putExtra("fcm_push_arg", arg)
                .putExtra("from", "sender");
        return next(splash(push));
    }

    /**
     * Shows how three push actions are routed: a browser chooser for the URL, the store page for a
     * package, and a named class for any other action.
     */
    @Test
    public void splashPushExtras() throws Exception {
        installBrowser(base + "/news");
        assertEquals(base + "/news", viewed(pushed("type_browser", base + "/news")));
        // A market action turns the package name argument into the store's details URI.
        assertEquals("market://details?id=com.example.other", pushed("type_market", "com.example.other").getDataString());
        // A class name argument opens that activity; the action extra is passed on but the sender
        // extra is not.
        Intent named = pushed("open", AboutUsActivity.class.getName());
        assertEquals(AboutUsActivity.class.getName(), named.getComponent().getClassName());
        assertEquals("open", named.getStringExtra("fcm_push_action"));
        assertFalse(named.hasExtra("from"));
    }

    /**
     * Adds, switches, resets and closes tabs through the drawer, then checks that a new activity
     * restores the one remaining tab from the database.
     */
    @Test
    public void tabsAddSwitchResetCloseAndRestore() throws Exception {
        HomeActivity home = startFromLauncher();
        open(home, base + "/a", "Page A");
        // Adding a tab closes the drawer and shows the default page; the drawer lists the older
        // tab first.
        inDrawer(home, -1, drawer_img_add);
        assertFalse(leftOpen(home));
        assertEquals("2", text(onTab(home, tvTabcount)));
        assertTrue(onTab(home, ll_default).isShown());
        assertEquals(Arrays.asList("Page A", "Home"), Arrays.asList(title(home, 0), title(home, 1)));
        // Tapping a row selects that tab and closes the drawer without changing the tab count.
        inDrawer(home, 0, View.NO_ID);
        assertFalse(leftOpen(home));
        assertEquals(base + "/a", text(onTab(home, autoTvUrl)));
        assertEquals("2", text(onTab(home, tvTabcount)));
        // The home button resets the current tab to the default page, so row 0 is titled Home
        // again.
        inDrawer(home, -1, drawer_img_home);
        assertTrue(onTab(home, ll_default).isShown());
        assertEquals("Home", title(home, 0));
        open(home, base + "/b", "Page B");
        // Closes the other tab, which is still on the home page, so Page B is the one left.
        inDrawer(home, 1, close_img);
        assertEquals("1", text(onTab(home, tvTabcount)));
        // Tab changes are saved in the background, so the test waits for the stored tabs before
        // the restart.
        until(() -> onDisk(DbAccess::getAllTabs).size() == 1);
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> restarted.getTabCount() > 0);
        assertEquals(1, restarted.getTabCount());
        assertEquals("Page B", title(restarted, 0));
    }

    /** Taps the bookmark row's "more" icon and picks the popup menu item at index. */
    static void bookmarkMenu(HomeActivity home, int index) {
        // Uses the more icon of the first bookmark row; the popup is the latest popup window.
        laidOut(home.findViewById(booklist)).getChildAt(0).findViewById(img_more).performClick();
        // The popup content can be the ListView itself or a container that holds it as its first
        // child.
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ListView) (menu instanceof ListView ? menu : ((ViewGroup) menu).getChildAt(0))).performItemClick(null, index, index);
        settle(home);
    }

    /**
     * Adds five bookmarks and checks the recent list after each one. Then it uses the copy, share,
     * open and delete items of the drawer menu on the first bookmark, P1.
     */
    @Test
    public void bookmarksRecentOrderAndDrawerMenu() throws Exception {
        HomeActivity home = startFromLauncher();
        List<String> recent = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            open(home, base + "/p" + i, "P" + i);
            // Clearing toasts first means the wait below only ends on this bookmark's toast.
            ShadowToast.reset();
            shadowOf(home).clickMenuItem(setting_add_bookmarks);
            until(() -> "Bookmark added".equals(toast()));
            recent.add(0, "P" + i);
            List<String> shown = new ArrayList<>();
            for (VideoItem item : home.getRecentBookmarks()) shown.add(item.getTitle());
            // The recent list shows the newest bookmarks first and at most four of them: after P5
            // it is P5, P4, P3, P2.
            assertEquals(recent.subList(0, Math.min(4, i)), shown);
        }
        shadowOf(home).clickMenuItem(setting_bookmarks);
        settle(home);
        DrawerLayout drawers = home.findViewById(drawer_layout);
        assertTrue(drawers.isDrawerOpen(Gravity.END));
        // Index 1 copies the bookmark's URL and index 2 shares its title and URL on two lines.
        bookmarkMenu(home, 1);
        assertEquals(base + "/p1", home.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        bookmarkMenu(home, 2);
        assertEquals("P1\n" + base + "/p1", ((Intent) next(home).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Index 0 loads the bookmark in the current tab and closes the bookmarks drawer.
        bookmarkMenu(home, 0);
        assertFalse(drawers.isDrawerOpen(Gravity.END));
        assertEquals(base + "/p1", shadowOf(web(home)).getLastLoadedUrl());
        shadowOf(home).clickMenuItem(setting_bookmarks);
        settle(home);
        // Index 3 removes the bookmark from the list and from the database, leaving four.
        bookmarkMenu(home, 3);
        assertEquals(4, ((RecyclerView) home.findViewById(booklist)).getAdapter().getItemCount());
        until(() -> onDisk(() -> DbAccess.getBookMarkDao().getAllBookMarks()).size() == 4);
    }

    /** The number a bottom navigation badge shows, or null when it is hidden. */
    static CharSequence badge(HomeActivity home, int item) {
        // The content description of the visible badge view is read as the shown number.
        View itemView = home.<BottomNavigationViewEx>findViewById(navigation).getBottomNavigationItemView(item);
        View badge = find(itemView, v -> v instanceof QBadgeView && v.isShown());
        return badge == null ? null : badge.getContentDescription();
    }

    /**
     * Taps a bottom navigation item and returns the class of the visible fragment in the
     * container, or null.
     */
    static Class<?> page(HomeActivity home, int navId) {
        home.findViewById(navId).performClick();
        settle(home);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == container && !f.isHidden()) return f.getClass();
        }
        return null;
    }

    /**
     * A download held half way keeps the progress badge at 1. Releasing it moves the count to the
     * finished badge, which opening the Finished page clears.
     */
    @Test
    public void bottomNavigationAndBadges() throws Exception {
        CompletableFuture<Void> release = new CompletableFuture<>();
        // Sends 1024 of the 2048 declared bytes, then blocks until release completes, so the
        // download stays in progress.
        server.createContext("/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 2048);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            release.join();
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
        });
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Marks the active network as Wi-Fi, so the download is not held for Wi-Fi.
        shadowOf(app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = startFromLauncher();
        assertEquals(DownloadProgressFragment.class, page(home, navigation_progress));
        assertEquals(MineFragment.class, page(home, navigation_setting));

        DownloadInfo clip = new DownloadInfo();
        clip.setName("clip.mp4");
        clip.setPath(base + "/clip.mp4");
        clip.setUrl(base + "/page");
        clip.setTotalBytes(2048);
        DownloadVideoService.start(app(), new ArrayList<>(Collections.singletonList(clip)));
        // Starts the two services in the order the app asked for them: the app's service first,
        // then the downloader's.
        for (Class<? extends Service> service : Arrays.asList(DownloadVideoService.class, FileDownloadService.SharedMainProcessService.class)) {
            Robolectric.buildService(service, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        }
        until(() -> "1".equals(String.valueOf(badge(home, 1))));
        assertNull(badge(home, 2));
        // Once the remaining bytes arrive, the download finishes and its count moves to the
        // finished badge.
        release.complete(null);
        until(() -> badge(home, 1) == null && "1".equals(String.valueOf(badge(home, 2))));

        assertEquals(DownloadFinishFragment.class, page(home, navigation_finished));
        assertNull(badge(home, 2));
        assertEquals(WebFragment.class, page(home, navigation_tab));
        assertFalse(leftOpen(home));
        // Tapping the tab item while the tab page is shown opens the left drawer.
        page(home, navigation_tab);
        assertTrue(leftOpen(home));
    }

    /**
     * Back closes an open drawer, returns from another page to the tab, and goes back in the page
     * history. On the first page it needs a second press to exit.
     */
    @Test
    public void backPressOrder() throws Exception {
        HomeActivity home = startFromLauncher();
        open(home, base + "/a", "Page A");
        open(home, base + "/b", "Page B");
        // Opens the tab drawer, which the first back press should close.
        onTab(home, tvTabcount).performClick();
        settle(home);
        home.onBackPressed();
        settle(home);
        assertFalse(leftOpen(home));
        page(home, navigation_setting);
        home.onBackPressed();
        settle(home);
        assertNotNull(tab(home));
        // The tab has history, so back loads the previous page and shows no toast.
        home.onBackPressed();
        assertEquals(base + "/a", web(home).getUrl());
        assertNull(ShadowToast.getLatestToast());
        // With no history left, the first press only shows the exit toast.
        home.onBackPressed();
        assertEquals("Press back again to exit", toast());
        assertFalse(home.isFinishing());
        // The second press comes after two seconds of looper time, and it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * A browsable VIEW link resolves to HomeActivity, opens in a tab, and is recorded in history
     * and in the stored tab.
     */
    @Test
    public void linkFromAnotherApp() throws Exception {
        startFromLauncher();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/shared")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(HOME, app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        waitFor(() -> home.getTabCount() > 0);
        settle(home);
        assertEquals(base + "/shared", shadowOf(web(home)).getLastLoadedUrl());
        // Page events are driven by hand so that the history entry and tab title are written.
        pageLoads(home, base + "/shared", "Shared");
        assertEquals(base + "/shared", BrowserTest.onDb(() -> AppDatabase.getInstance().historyDao().getHistoryPage(0, 10)).get(0).getPageUrl());
        assertEquals("Shared", BrowserTest.onDb(DbAccess::getAllTabs).get(0).getTitle());
    }

    /**
     * Checks that the expected fragment is current, that the tab count text matches, and that only
     * the given row has the highlight color.
     */
    static void assertShown(HomeActivity home, WebFragment tab, int row, int count) {
        assertSame(tab, tab(home));
        assertEquals(String.valueOf(count), text(onTab(home, tvTabcount)));
        for (int i = 0; i < count; i++) {
            // The highlight is read as a ColorDrawable background on each row's left layout.
            int color = ((ColorDrawable) row(home, i).findViewById(left_item_layout).getBackground()).getColor();
            assertEquals(i == row, color == home.getResources().getColor(R.color.theme_color17));
        }
    }

    /**
     * Tracks which tab stays current as rows before, after and at the current one are closed. It
     * then checks that closing the last tab leaves a fresh one and that adding stops at ten tabs.
     */
    @Test
    public void tabCloseIndexAndTenTabLimit() throws Exception {
        HomeActivity home = startFromLauncher();
        // t holds the fragments in drawer order, t0 to t3, so rows can be matched to them after
        // closes.
        List<WebFragment> t = new ArrayList<>(Collections.singletonList(tab(home)));
        for (int i = 1; i < 4; i++) {
            inDrawer(home, -1, drawer_img_add);
            t.add(tab(home));
        }
        // Selecting row 2 makes t2 current; removing row 0 moves it up to row 1 of 3.
        inDrawer(home, 2, View.NO_ID);
        inDrawer(home, 0, close_img);
        assertShown(home, t.get(2), 1, 3);
        // Closing the row after the current one leaves t2 at row 1 of 2.
        inDrawer(home, 2, close_img);
        assertShown(home, t.get(2), 1, 2);
        // Closing the current tab makes the remaining t1 current at row 0.
        inDrawer(home, 1, close_img);
        assertShown(home, t.get(1), 0, 1);
        // The added tab becomes current, and closing t1 after selecting it leaves only the added
        // tab.
        inDrawer(home, -1, drawer_img_add);
        WebFragment added = tab(home);
        inDrawer(home, 0, View.NO_ID);
        inDrawer(home, 0, close_img);
        assertShown(home, added, 0, 1);
        // Closing the only tab keeps one tab, now showing the default page.
        open(home, base + "/a", "Page A");
        inDrawer(home, 0, close_img);
        assertEquals(1, home.getTabCount());
        assertTrue(onTab(home, ll_default).isShown());

        while (home.getTabCount() < 10) inDrawer(home, -1, drawer_img_add);
        // At ten tabs the add button does not add one, but it still closes the drawer.
        inDrawer(home, -1, drawer_img_add);
        assertEquals(10, home.getTabCount());
        assertFalse(leftOpen(home));
    }

    /**
     * Wi-Fi-only flags received while this test object is registered on EventBus.
     */
    private final List<Boolean> wifiFlags = new ArrayList<>();
    private final File root = Environment.getExternalStorageDirectory();
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String STORE = "market://details?id=com.dalmetor.downloaderplay";

    /**
     * Records each Wi-Fi-only flag; settingsScreen registers this only around the switch tap.
     */
    @Subscribe
    public void onWifiOnly(BooleanFlag flag) {
        wifiFlags.add(flag.isEnabled());
    }

    /**
     * Pre-order depth-first search: the root first, then each child subtree in order; null when
     * nothing matches.
     */
    static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Matches a TextView whose whole text equals the given text.
     */
    static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(text(v)));
    }

    /** Taps the clickable view that holds the text, as a finger on that text would. */
    static void tap(View root, String text) {
        // Labels are often not clickable themselves, so the loop climbs to the first clickable
        // ancestor.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Starts Home from the launcher and shows the Mine page.
     */
    static HomeActivity mine() throws Exception {
        HomeActivity home = startFromLauncher();
        page(home, navigation_setting);
        return home;
    }

    /**
     * Taps the labelled entry, checks the activity it starts, and builds that activity from the
     * same intent.
     */
    static <T extends Activity> T follow(Activity from, String text, Class<T> type) {
        tap(screen(from), text);
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the activity started by the tap, or null when none was started.
     */
    static Intent tapped(Activity activity, String text) {
        tap(screen(activity), text);
        return next(activity);
    }

    /**
     * The update row's second child, when visible, is the red dot.
     */
    static boolean redDot(Activity activity) {
        ViewGroup line = (ViewGroup) find(screen(activity), "Check for updates").getParent();
        return line.getChildCount() > 1 && line.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /**
     * The test expects the dialog to close after the button tap and returns what was started.
     */
    static Intent rate(Activity activity, float stars) {
        tap(screen(activity), "Rate us");
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(ratingBar)).setRating(stars);
        dialog.findViewById(btnFB).performClick();
        assertFalse(dialog.isShowing());
        return next(activity);
    }

    /**
     * Mine's items open their screens; five stars open the store and four stars start a SENDTO
     * intent. With no newer version the update check only shows a toast.
     */
    @Test
    public void mineMenu() throws Exception {
        HomeActivity home = mine();
        String[] items = {"History", "How to download", "Settings", "About"};
        Class<?>[] screens = {HistoryActivity.class, GuideActivity.class, SettingsActivity.class, AboutUsActivity.class};
        // items and screens are matched by index.
        for (int i = 0; i < 4; i++) assertEquals(screens[i].getName(), tapped(home, items[i]).getComponent().getClassName());
        assertEquals("mailto", tapped(home, "Feedback").getData().getScheme());
        assertEquals(STORE, rate(home, 5).getDataString());
        assertEquals(Intent.ACTION_SENDTO, rate(home, 4).getAction());
        assertFalse(redDot(home));
        assertNull(tapped(home, "Check for updates"));
        assertEquals("You have the latest version", toast());

        // Remote config says version 1 while version 0 is installed.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        // A new Home reads the lowered versionCode, so the update row shows its dot and opens the
        // store.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> again.getTabCount() > 0);
        page(again, navigation_setting);
        assertTrue(redDot(again));
        assertEquals(STORE, tapped(again, "Check for updates").getDataString());
    }

    /**
     * Opens the folder picker from Settings and checks that it requested the write permission. A
     * grant of 0 also grants it in the shadow application, and -1 reports a denial.
     */
    static SelectPathActivity picker(Activity settings, int grant) {
        SelectPathActivity select = follow(settings, "Download location", SelectPathActivity.class);
        assertArrayEquals(new String[] {WRITE}, shadowOf(select).getLastRequestedPermission().requestedPermissions);
        if (grant == 0) shadowOf(app()).grantPermissions(WRITE);
        select.onRequestPermissionsResult(0, new String[] {WRITE}, new int[] {grant});
        return select;
    }

    /**
     * The picker's list, laid out at the fixed size so its rows can be read.
     */
    static RecyclerView folders(SelectPathActivity select) {
        return laidOut(select.findViewById(recyclerview));
    }

    /**
     * Names of the folder rows currently laid out.
     */
    static List<String> names(SelectPathActivity select) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders(select).getChildCount(); i++) {
            names.add(text(folders(select).getChildAt(i).findViewById(tv_name)));
        }
        return names;
    }

    /**
     * The checkbox in the same row as the name's label.
     */
    static CheckBox box(SelectPathActivity select, String name) {
        return ((View) find(folders(select), name).getParent()).findViewById(checkbox);
    }

    /**
     * Clearing the cache with the download folder included deletes both files and the history, but
     * keeps the folder. The test then sets the thread count, the Wi-Fi switch and the search
     * engine, and picks a new download folder.
     */
    @Test
    public void settingsScreen() throws Exception {
        // Creates a folder, a 2048-byte download and a 1024-byte image cache file, and opens a
        // page to add a history entry.
        new File(root, "Music").mkdirs();
        File downloaded = new File(AppHelper.getDownloadLocation(), "clip.mp4");
        Files.write(downloaded.toPath(), new byte[2048]);
        File cached = new File(Glide.getPhotoCacheDir(app()), "thumb.0");
        Files.write(cached.toPath(), new byte[1024]);
        HomeActivity home = startFromLauncher();
        open(home, base + "/a", "Page A");
        page(home, navigation_setting);
        SettingsActivity settings = follow(home, "Settings", SettingsActivity.class);
        // The total size sits in the second child of the Clear cache row's grandparent.
        TextView total = (TextView) ((ViewGroup) find(screen(settings), "Clear cache").getParent().getParent()).getChildAt(1);
        until(() -> total.getText().length() > 0);
        Callable<List<?>> history = () -> AppDatabase.getInstance().historyDao().getHistoryPage(0, 10);
        assertEquals(1, onDisk(history).size());
        tap(screen(settings), "Clear cache");
        // The first CheckBox in the dialog is the database entry, labelled with the current
        // database size.
        CheckBox database = (CheckBox) find(dialog(), v -> v instanceof CheckBox);
        assertTrue(database.isChecked());
        assertEquals("Database (" + FileSizeFormatter.formatSize(AppHelper.getDatabaseSize()) + ")", text(database));
        assertTrue(((CheckBox) find(dialog(), "Image cache (" + FileSizeFormatter.formatSize(1024) + ")")).isChecked());
        // Tapping the download folder entry adds it to the clear; the two checked entries are left
        // as they are.
        tap(dialog(), "Download folder (" + FileSizeFormatter.formatSize(2048) + ")");
        tap(dialog(), "Clear");
        until(() -> "Cache cleared".equals(toast()));
        // The file inside the download folder is gone, but the folder itself remains.
        assertFalse(downloaded.exists() || cached.exists());
        assertTrue(downloaded.getParentFile().isDirectory());
        assertEquals(0, onDisk(history).size());

        // The chosen count is stored under the thread count key.
        tap(screen(settings), "Simultaneous downloads");
        tap(dialog(), "5");
        assertEquals(5, prefs().getInt("com.dalmetor.downloaderplay.key_max_network_thread_count", 3));
        // Listens only around the switch tap, so the one flag recorded comes from that tap.
        EventBus.getDefault().register(this);
        find(screen(settings), v -> v instanceof Switch).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals(Collections.singletonList(false), wifiFlags);
        assertFalse(prefs().getBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true));
        // Choosing bing changes the URL that buildSearchUrl() builds.
        tap(screen(settings), "Search engine");
        tap(dialog(), "www.bing.com");
        assertEquals("https://www.bing.com/search?q=cats", AppHelper.buildSearchUrl("cats"));

        // The picker returns the chosen path with a trailing slash; passing the result back to
        // Settings shows it and makes it the download location.
        SelectPathActivity select = picker(settings, 0);
        box(select, "Music").performClick();
        select.findViewById(tv_confirm).performClick();
        String music = root + "/Music/";
        assertEquals(music, shadowOf(select).getResultIntent().getStringExtra("path_intent"));
        // The result is passed by hand, since Robolectric does not return it to Settings by
        // itself.
        shadowOf(settings).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertNotNull(find(screen(settings), music));
        assertEquals(music, AppHelper.getDownloadLocation());
    }

    /**
     * Closing the guide early leaves the download_method flag false, while paging through all five
     * pages sets it. About shows the name and version and opens the policy page.
     */
    @Test
    public void guideAboutAndPrivacyPolicy() throws Exception {
        HomeActivity home = mine();
        GuideActivity closed = follow(home, "How to download", GuideActivity.class);
        closed.findViewById(guide_close_img).performClick();
        assertTrue(closed.isFinishing());
        assertFalse(prefs().getBoolean("download_method", false));
        GuideActivity guide = follow(home, "How to download", GuideActivity.class);
        // Each page's text starts with its number; the button reads Next until page 5, which shows
        // Got it.
        for (int page = 1; page <= 5; page++) {
            assertTrue(text(guide.findViewById(guide_txt_tv)).startsWith(page + ". "));
            assertEquals(page == 5 ? "Got it" : "Next", text(guide.findViewById(guide_nextPage_tv)));
            guide.findViewById(guide_nextPage_tv).performClick();
        }
        assertTrue(guide.isFinishing());
        assertTrue(prefs().getBoolean("download_method", false));

        // The version text is the app version with a V prefix.
        AboutUsActivity about = follow(home, "About", AboutUsActivity.class);
        assertEquals("Video Downloader", text(about.findViewById(aboutus_app_name)));
        assertEquals("V 1.0", text(about.findViewById(aboutus_app_version)));
        PrivacyPolicyActivity policy = follow(about, "Privacy Policy", PrivacyPolicyActivity.class);
        WebView page = (WebView) find(screen(policy), v -> v instanceof WebView);
        assertEquals(POLICY, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A denied permission leaves the list without an adapter, and the toast depends on the
     * rationale flag. After a grant, checkboxes allow one folder at a time, names open folders,
     * and back goes up a level before it exits.
     */
    @Test
    public void folderPickerPermissionSelectionAndGoUp() throws Exception {
        new File(root, "Movies/Clips").mkdirs();
        new File(root, "Music").mkdirs();
        SettingsActivity settings = follow(mine(), "Settings", SettingsActivity.class);
        // A denial with a rationale gives the short toast; without one it points to the system
        // settings.
        for (boolean rationale : new boolean[] {true, false}) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, rationale);
            assertNull(folders(picker(settings, -1)).getAdapter());
            assertEquals(rationale ? "Storage permission denied" : "Storage permission denied. Turn it on in the system settings.", toast());
        }
        SelectPathActivity select = picker(settings, 0);
        // Checking Music unchecks Movies, and a second tap unchecks Music, so confirming with
        // nothing checked shows a toast.
        box(select, "Movies").performClick();
        box(select, "Music").performClick();
        assertFalse(box(select, "Movies").isChecked());
        assertTrue(box(select, "Music").isChecked());
        box(select, "Music").performClick();
        assertFalse(box(select, "Music").isChecked());
        select.findViewById(tv_confirm).performClick();
        assertEquals("Please select a folder", toast());
        // Music has no subfolders, and after the tap the root list with Movies is still shown.
        tap(folders(select), "Music");
        assertTrue(names(select).contains("Movies"));
        tap(folders(select), "Movies");
        assertEquals(Collections.singletonList("Clips"), names(select));
        // The first back press goes up from Movies to the root; the second one finishes.
        select.onBackPressed();
        assertFalse(select.isFinishing());
        assertTrue(names(select).contains("Music"));
        select.onBackPressed();
        assertTrue(select.isFinishing());
        // A finishing activity still responds to taps on its list.
        tap(folders(select), "Movies");
        assertEquals(Collections.singletonList("Clips"), names(select));
    }

    /**
     * The default search URL passes the query as it is. The download folder is on external storage
     * when it is mounted, in the app's files dir when it is not, and a stored download_location
     * overrides both.
     */
    @Test
    public void searchUrlAndDownloadLocation() {
        assertEquals("https://www.google.com/search?&q=a+b&oq=a+b", AppHelper.buildSearchUrl("a+b"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(root + "/AwesomeDownLoader/", AppHelper.getDownloadLocation());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(app().getFilesDir() + "/AwesomeDownLoader/", AppHelper.getDownloadLocation());
        // A stored location is returned as it is, whatever the storage state.
        prefs().putString("download_location", "/data/picked/");
        assertEquals("/data/picked/", AppHelper.getDownloadLocation());
    }

    /**
     * A missing string reads as empty and a stored int reads back. A string written with the extra
     * true flag appears in the player_cache shared preferences, and a removed key falls back to
     * the given default.
     */
    @Test
    public void preferenceCache() {
        assertEquals("", prefs().getString("name"));
        // The third argument true writes the value where a direct read of the player_cache
        // preferences finds it.
        prefs().putString("name", "value", true);
        prefs().putInt("count", 4);
        assertEquals("value", app().getSharedPreferences("player_cache", 0).getString("name", null));
        assertEquals(4, prefs().getInt("count", 0));
        // After removal the two-argument getString returns its default.
        prefs().remove("name");
        assertEquals("d", prefs().getString("name", "d"));
    }
}
