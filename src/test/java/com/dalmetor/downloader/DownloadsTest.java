/*
 * Runs the app's download features under Robolectric against a local HttpServer that serves 200 KB
 * videos, so each test can watch a download while it is still in progress. start() resets the
 * database, the counters, the server, permissions, free space, Wi-Fi and an EventBus subscriber
 * that collects finished VideoInfo records. stop() detaches the screens, pauses downloads, opens
 * both latches and waits for every server thread to finish before restoring two preferences.
 * Between those calls a test launches the app, moves between pages with nav(), calls download()
 * and then polls with await(), which advances the main looper. The server's handlers read and
 * write the static fields, so start() must run before each test.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloaderplay.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.*;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dalmetor.downloader.activity.*;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.service.DownloadVideoService;
import com.dalmetor.downloader.ui.*;
import com.dalmetor.downloader.util.AppExecutors;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.PreferenceCache;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Downloads as a user meets them from the app's start: select dialog, Progress, Finished, Mine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Bytes in every video answer: 204800, which the pages later show as 200KB and two files as
     * 400KB.
     */
    static final int SIZE = 200 * 1024;
    static HttpServer server;
    static HomeActivity ui;
    // While closed: video answers come slowly, then hold at 64 KB.
    static volatile CountDownLatch gate;
    // While closed: the server holds its video answers.
    static volatile CountDownLatch answer;
    /**
     * Counts range requests that carry at least two bytes; single-byte or empty ranges are left
     * out.
     */
    static final AtomicInteger gets = new AtomicInteger();
    /**
     * Video answers currently writing; stop() waits for this to reach zero before it stops the
     * server.
     */
    static final AtomicInteger running = new AtomicInteger();
    /**
     * Highest value running has reached since start(); a value of 2 shows that two downloads
     * overlapped.
     */
    static final AtomicInteger maxRunning = new AtomicInteger();
    /**
     * Finished records received from EventBus, in order of arrival; handler threads add to it
     * while the test reads it, so it is copy-on-write.
     */
    static final List<VideoInfo> posted = new CopyOnWriteArrayList<>();
    static final Finished subscriber = new Finished();

    /**
     * Collects every VideoInfo posted on the default EventBus while it is registered between
     * start() and stop().
     */
    public static class Finished {
        @Subscribe
        public void onFinished(VideoInfo info) {
            posted.add(info);
        }
    }

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Runs before each test, so that one test's records, counters, latches and events are not seen
     * by the next.
     */
    static void start() throws Exception {
        // The database work goes through db(), which runs it on a pool thread and fails after 10
        // s.
        db(Executors.callable(DbAccess::clearAll));
        // Both latches start at zero and are open, so answers stream at once; a test swaps in a
        // latch of count 1 to hold them.
        gate = answer = new CountDownLatch(0);
        gets.set(0);
        maxRunning.set(0);
        posted.clear();
        // Port 0 picks a free port; url() reads the port back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // HEAD answers give only the length and no body, so the downloader can learn the size
            // without starting a transfer.
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().add("Content-Length", "" + SIZE);
                ex.sendResponseHeaders(200, -1);
            } else if (ex.getRequestURI().getPath().startsWith("/v/ok")) {
                serveVideo(ex);
            } else {
                // Any path outside /v/ok gets a 404, so a name such as gone.mp4 becomes a failed
                // download.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports plenty of free space on the root filesystem, so no download is refused for lack
        // of room.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        EventBus.getDefault().register(subscriber);
    }

    // The process ends: its screens hear no more events; default settings.
    static void stop() throws Exception {
        // The list holds null when no test launched the app; the filter below drops it before
        // unregistering.
        List<Object> gone = new ArrayList<>(Arrays.asList(subscriber, ui));
        if (ui != null) {
            gone.addAll(ui.getSupportFragmentManager().getFragments());
        }
        gone.stream().filter(o -> o != null && EventBus.getDefault().isRegistered(o)).forEach(EventBus.getDefault()::unregister);
        ui = null;
        // Pausing closes the client connections, so held answers throw in serveVideo and their
        // threads can finish.
        FileDownloader.getImpl().pauseAll();
        gate.countDown();
        answer.countDown();
        // Opening the latches above frees any thread that is still waiting, so running can fall to
        // zero.
        await(() -> running.get() == 0);
        server.stop(0);
        // Restores both preferences, because tests such as the settings test change them and the
        // preference singleton outlives a test.
        PreferenceCache.getInstance().putBoolean("com.dalmetor.downloaderplay.key_is_only_wifi", true);
        PreferenceCache.getInstance().putInt("com.dalmetor.downloaderplay.key_max_network_thread_count", 3);
    }

    /**
     * Writes the requested byte range in 8 KB chunks. While the gate is closed it sends 150 ms per
     * chunk and stops after 64 KB. Example: with the gate closed and no Range header, eight chunks
     * (65536 bytes) leave in about 1.2 s and the ninth waits on the gate.
     */
    static void serveVideo(HttpExchange ex) throws IOException {
        // Keeps the gate that was current when the request arrived, so a test that later installs
        // a new latch does not change this answer.
        CountDownLatch g = gate;
        String range = ex.getRequestHeaders().getFirst("Range");
        long from = 0;
        long to = SIZE - 1;
        if (range != null) {
            // Skips the six characters of "bytes=". A limit of -1 keeps the empty piece, so "100-"
            // gives ["100", ""] and the range runs to the last byte.
            String[] bounds = range.substring(6).split("-", -1);
            from = Long.parseLong(bounds[0]);
            to = bounds[1].isEmpty() ? to : Long.parseLong(bounds[1]);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + SIZE);
        }
        // A range such as 0-0 counts as 0, so small probe requests do not count as downloads.
        int real = to > from ? 1 : 0;
        gets.addAndGet(real);
        maxRunning.accumulateAndGet(running.addAndGet(real), Math::max);
        try (OutputStream out = ex.getResponseBody()) {
            // answer holds the response before its headers, so the app sees a request that has no
            // reply yet.
            answer.await(30, TimeUnit.SECONDS);
            // The full answer is 204800 bytes with 200; a range gets 206 and to - from + 1 bytes.
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            for (long pos = from; pos <= to; pos += 8192) {
                // After the first 65536 bytes of this answer, each chunk waits up to 30 s for the
                // gate.
                if (pos - from >= 65536) {
                    g.await(30, TimeUnit.SECONDS);
                }
                out.write(new byte[(int) Math.min(8192, to - pos + 1)]);
                out.flush();
                // Slow chunks while the gate is closed keep the shown speed and progress moving; 2
                // ms chunks let a download finish quickly once the gate opens.
                Thread.sleep(g.getCount() > 0 ? 150 : 2);
            }
        } catch (Exception pausedOrDeletedByTheApp) {
        } finally {
            // Runs even when the app drops the connection, so running and the teardown wait stay
            // correct.
            running.addAndGet(-real);
        }
    }

    static String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v/" + name;
    }

    static void launch() throws Exception {
        ui = AppStartTest.startFromLauncher();
    }

    // The host's part: the active network (none when negative) and its sticky broadcast.
    static void setNetwork(int type) {
        // With a negative type the active network is null, which the app reads as offline.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
                ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is sticky, so receivers that register later still get the current state.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the work on the common ForkJoin pool and waits at most 10 s; failures and timeouts
     * reach the test as exceptions from get().
     */
    static <T> T db(Callable<T> work) throws Exception {
        return ForkJoinPool.commonPool().submit(work).get(10, TimeUnit.SECONDS);
    }

    /**
     * Each round advances the main looper by 100 ms of virtual time and sleeps 10 ms of real time
     * for background threads. After 1500 rounds (150 s virtual) it fails with "timed out". When
     * the condition holds, idle() runs any tasks still queued.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * The condition only becomes true on its 31st check, so this always runs 30 rounds: 3 s of
     * looper time and at least 300 ms of real time.
     */
    static void settle() throws InterruptedException {
        int[] ticks = {0};
        await(() -> ++ticks[0] > 30);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sleeps until millis have passed in real time since since; if that moment is already past, it
     * returns at once.
     */
    static void after(long since, long millis) throws InterruptedException {
        Thread.sleep(Math.max(0, since + millis - System.currentTimeMillis()));
    }

    // The host's part: starts the services the app asked for.
    static void runStartedServices() {
        // Takes started-service intents until none remain. DownloadVideoService goes to its own
        // class and any other intent goes to FileDownloader's shared-process service.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownloadVideoService.class.getName())) {
                Robolectric.buildService(DownloadVideoService.class, i).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Returns the first fragment of that type; get() throws when the page was never opened.
     */
    static View page(Class<? extends Fragment> type) {
        return ui.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    static void nav(int id) {
        ui.findViewById(id).performClick();
        idle();
    }

    static WebView webView() {
        return (WebView) ((ViewGroup) ui.findViewById(ll_webview)).getChildAt(0);
    }

    // The user opens a page; the engine (host) reports it loading the videos; the user taps download.
    static View openSelectDialog(String... names) throws Exception {
        // Each video URL is passed through shouldInterceptRequest, as the engine would when the
        // page requests it, so the app can detect the videos.
        String page = url("page.html");
        EditText input = ui.findViewById(autoTvUrl);
        input.setText(page);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        WebView web = webView();
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Clips");
        for (String name : names) {
            shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url(name));
        }
        return fab(names.length);
    }

    /**
     * The app may not have found the videos yet, so this retries up to 300 times, 20 ms apart
     * (about 6 s). Each try taps the download button and keeps the dialog only if its list has
     * exactly count rows; any other dialog is dismissed.
     */
    static View fab(int count) throws Exception {
        for (int i = 0; i < 300; i++) {
            Thread.sleep(20);
            nav(fabDownload);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View found = dialog.findViewById(recycler_view);
            if (found != null && rows(found).size() == count) {
                return dialog.getWindow().getDecorView();
            }
            dialog.dismiss();
        }
        throw new AssertionError("videos not found");
    }

    /**
     * Selects every listed video, starts the download and then runs the services the app started.
     */
    static void download(String... names) throws Exception {
        View dialog = openSelectDialog(names);
        rows(dialog).forEach(View::performClick);
        tap(dialog, tv_download);
        runStartedServices();
    }

    /**
     * measure(0, 0) passes unspecified specs, and the layout at 1080x1800 binds view holders, so
     * each adapter position can be read.
     */
    static List<View> rows(View list) {
        RecyclerView rv = list.findViewById(recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1800);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return out;
    }

    /**
     * Returns null when no row matches, so a polling condition can test for null.
     */
    static View row(View list, Predicate<View> which) {
        return rows(list).stream().filter(which).findFirst().orElse(null);
    }

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String speed(View page, int row) {
        return text(rows(page).get(row), tv_speed);
    }

    static String str(int res, Object... args) {
        return ui.getString(res, args);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) ui.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // The host's media framework: 65 s, 48x48, a frame at its middle.
    static void knowMedia(String path) {
        // Registers the duration both under the file URI data source and under the plain path.
        addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))), 9, "65000");
        addMetadata(path, 9, "65000");
        addMetadata(path, 18, "48");
        addMetadata(path, 19, "48");
        // The frame time, 32.5 s in microseconds, is half of the 65000 ms duration.
        addFrame(path, 32_500_000L, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
    }

    /**
     * The popup opened by the row's more icon is a new window, so the last view in the window
     * manager is searched for its ListView and the item with the given id is clicked.
     */
    static void menu(View row, int itemId) {
        tap(row, iv_more);
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(ui.getWindowManager())).getViews();
        ListView items = (ListView) find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first
     * matching descendant, or null.
     */
    static View find(View view, Predicate<View> which) {
        for (int i = 0; !which.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return which.test(view) ? view : null;
    }

    /**
     * Climbs from the matching TextView to its nearest clickable ancestor, which receives a real
     * finger tap.
     */
    static View withText(View view, String text) {
        View found = find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * The closed gate holds both answers at 64 KB, so the test can check the in-progress records
     * and notifications. It then registers media data for each file before opening the gate.
     */
    @Test
    public void chosenVideosDownloadThroughTheService() throws Exception {
        launch();
        gate = new CountDownLatch(1);
        download("ok1.mp4", "ok2.mp4");
        // Waits until both answers overlap and each notification shows a percentage.
        await(() -> maxRunning.get() == 2 && notifications().size() == 2 && notifications().stream()
                .allMatch(n -> String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).matches("\\d+% downloaded")));
        // Reads the records while both are still incomplete, with status 1 and a path inside the
        // download folder.
        List<VideoInfo> started = db(DbAccess::getUncompletedVideos);
        assertEquals(2, started.size());
        for (VideoInfo v : started) {
            assertEquals(1, v.getStatus());
            assertTrue(v.getFilePath().startsWith(AppHelper.getDownloadLocation()));
            // Registers the media data before any file finishes, so the finishing step can read a
            // 65000 ms duration.
            knowMedia(v.getFilePath());
        }
        gate.countDown();
        await(() -> posted.size() == 2 && notifications().isEmpty());
        // The test expects the posted record to reach status -3 when finished.
        assertEquals(-3, posted.get(1).getStatus());
        List<VideoInfo> done = db(DbAccess::getCompletedVideos);
        assertEquals(2, done.size());
        for (VideoInfo v : done) {
            assertEquals(SIZE, v.getProgress());
            assertEquals(SIZE, v.getSize());
            assertEquals(65000, v.getDuration());
            assertEquals(SIZE, new File(v.getFilePath()).length());
        }
    }

    /**
     * The progress page is opened once first so its fragment exists and can be read while the tab
     * page is shown.
     */
    @Test
    public void progressPageFollowsAndControlsDownloads() throws Exception {
        launch();
        nav(navigation_progress);
        long opened = System.currentTimeMillis();
        View page = page(DownloadProgressFragment.class);
        nav(navigation_tab);
        gate = new CountDownLatch(1);
        // With answer closed, both rows appear before any video byte arrives; gone.mp4 will fail
        // with a 404.
        answer = new CountDownLatch(1);
        download("ok.mp4", "gone.mp4");
        nav(navigation_progress);
        await(() -> rows(page).size() == 2);
        answer.countDown();
        // Waits for the working row to show a speed and nonzero progress, for the failed row to
        // offer its page, and for one notification left for the working download.
        await(() -> row(page, r -> text(r, tv_speed).endsWith("/s") && !text(r, tv_progress).startsWith("0B")) != null
                && row(page, r -> shown(r, iv_browse)) != null && notifications().size() == 1);

        // The failed one offers its page: it opens in the tab, and the row goes.
        tap(row(page, r -> shown(r, iv_browse)), iv_browse);
        await(() -> rows(page).size() == 1);
        assertTrue(webView().isShown() && shadowOf(webView()).getLastLoadedUrl().endsWith("/page.html"));
        assertEquals(str(R.string.download_progress_link_expired), toast());
        nav(navigation_progress);

        // The same control icon pauses and then resumes; a pause shows the paused text, clears the
        // notification and stores status -2.
        tap(rows(page).get(0), iv_download_control);
        await(() -> speed(page, 0).equals(str(R.string.download_progress_state_paused)) && notifications().isEmpty());
        assertEquals(-2, db(DbAccess::getUncompletedVideos).get(0).getStatus());
        // Lets 3 s of looper time pass between the pause and the resume.
        settle();
        tap(rows(page).get(0), iv_download_control);
        await(() -> speed(page, 0).endsWith("/s"));

        // Losing the network shows the Wi-Fi banner and moves the download to the
        // stopped-by-network list.
        setNetwork(-1);
        await(() -> shown(page, cl_wifi));
        assertEquals(str(R.string.download_progress_state_wait_for_wifi), speed(page, 0));
        assertEquals(1, db(DbAccess::getStoppedByNetworkVideos).size());
        // Waits until at least 5.1 s of real time have passed since the page opened before the
        // network returns.
        after(opened, 5100);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> speed(page, 0).endsWith("/s"));
        assertFalse(shown(page, cl_wifi));

        // Deleting asks for confirmation; only the positive button removes the row and the record.
        tap(rows(page).get(0), iv_delete);
        confirm();
        await(() -> rows(page).isEmpty());
        assertTrue(shown(page, empty_layout));
        assertTrue(db(DbAccess::getUncompletedVideos).isEmpty());
    }

    @Test
    public void finishedPageListsPlaysAndManagesFiles() throws Exception {
        launch();
        nav(navigation_finished);
        View page = page(DownloadFinishFragment.class);
        nav(navigation_tab);
        // The closed gate holds both downloads until media data for their files is registered.
        gate = new CountDownLatch(1);
        download("ok1.mp4", "ok2.mp4");
        await(() -> maxRunning.get() == 2);
        for (VideoInfo v : db(DbAccess::getUncompletedVideos)) {
            knowMedia(v.getFilePath());
        }
        gate.countDown();
        await(() -> posted.size() == 2);
        nav(navigation_finished);
        VideoInfo a = db(() -> DbAccess.getCompletedVideoByVideoUrl(url("ok1.mp4")));
        Predicate<View> isA = r -> text(r, tv_name).equals(a.getName());
        Function<View, Drawable> thumbnail = r -> ((ImageView) r.findViewById(iv_thumbnail)).getDrawable();
        // A loaded thumbnail replaces the placeholder mipmap, so a drawable created from that
        // resource means the frame has not been shown yet.
        await(() -> rows(page).size() == 2 && thumbnail.apply(row(page, isA)) != null
                && shadowOf(thumbnail.apply(row(page, isA))).getCreatedFromResId() != R.mipmap.thum_holder);
        // 204800 bytes show as 200KB, and 65000 ms shows as 01:05.
        assertEquals("200KB", text(row(page, isA), tv_size));
        assertEquals("01:05", text(row(page, isA), tv_duration));
        Uri file = Uri.fromFile(new File(a.getFilePath()));

        // A tap on the row opens the player on the file's URI.
        row(page, isA).performClick();
        Intent play = shadowOf(ui).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file, play.getData());

        // Share starts a chooser whose inner intent streams the same file URI.
        menu(row(page, isA), menu_share);
        Intent share = shadowOf(ui).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file, share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(row(page, isA), menu_location);
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getFilePath(), text(location.getWindow().getDecorView(), android.R.id.message));
        // The negative button of the location dialog copies the path and shows a toast.
        location.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ClipboardManager clip = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.getFilePath(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.finish_popup_dialog_copy_succuss), toast());

        menu(row(page, isA), menu_website);
        assertTrue(webView().isShown() && shadowOf(webView()).getLastLoadedUrl().endsWith("/page.html"));
        nav(navigation_finished);

        // A row whose file is gone: toast, removed, downloaded again, and back when done.
        assertTrue(new File(a.getFilePath()).delete());
        // Only the re-download's event is counted here; the gate is still open, so the download
        // finishes quickly.
        posted.clear();
        row(page, isA).performClick();
        assertEquals(str(R.string.download_finish_play_no_file), toast());
        await(() -> posted.size() == 1 && rows(page).size() == 2);
        assertEquals(SIZE, new File(a.getFilePath()).length());
        assertEquals(2, db(DbAccess::getCompletedVideos).size());

        // Deleting from the menu removes the file from disk as well as the row.
        menu(row(page, isA), menu_delete);
        await(() -> rows(page).size() == 1);
        assertFalse(new File(a.getFilePath()).exists());
        VideoInfo b = db(DbAccess::getCompletedVideos).get(0);

        // Delete mode with select all counts the single remaining row and clears the page and the
        // last file.
        tap(page, iv_enter_delete_mode);
        tap(page, iv_select_all);
        assertEquals(str(R.string.finish_select_count, 1), text(page, tv_select_count));
        tap(page, iv_delete_all);
        await(() -> rows(page).isEmpty());
        assertTrue(shown(page, llNormal) && shown(page, empty_layout));
        assertFalse(new File(b.getFilePath()).exists());
        assertTrue(db(DbAccess::getCompletedVideos).isEmpty());
    }

    /**
     * Blocking the app's disk executor queues the new download's finished record before the delete
     * of the older row. The test then checks that the row list reflects the finished record and
     * not the deleted one.
     */
    @Test
    public void aDownloadFinishingDuringADeleteKeepsItsRow() throws Exception {
        // Stores one finished ok1.mp4 record of SIZE bytes before launch and registers media data
        // for its file.
        knowMedia(DownloadRulesTest.store("ok1.mp4", -3, SIZE, 0).getFilePath());
        launch();
        nav(navigation_finished);
        View page = page(DownloadFinishFragment.class);
        Function<View, Drawable> thumbnail = r -> ((ImageView) r.findViewById(iv_thumbnail)).getDrawable();
        await(() -> rows(page).size() == 1 && thumbnail.apply(rows(page).get(0)) != null
                && shadowOf(thumbnail.apply(rows(page).get(0))).getCreatedFromResId() != R.mipmap.thum_holder);
        nav(navigation_tab);
        gate = new CountDownLatch(1);
        download("ok2.mp4");
        // Waits until ok2's answer is held at the gate and its notification is shown.
        await(() -> running.get() == 1 && notifications().size() == 1);
        // The disk thread is busy: the finished record and the delete wait there, in that order.
        Semaphore disk = new Semaphore(0);
        // This task occupies the disk executor until the semaphore is released.
        AppExecutors.getInstance().execute(disk::acquireUninterruptibly);
        gate.countDown();
        await(() -> notifications().isEmpty());
        nav(navigation_finished);
        // Deletes row 0, the stored ok1 record.
        menu(rows(page).get(0), menu_delete);
        Dialog deleting = ShadowDialog.getLatestDialog();
        // Releasing the executor lets the queued finished record and the delete run in order.
        disk.release();
        await(() -> !deleting.isShowing());
        // One row remains, and it belongs to the new download rather than ok1.
        assertEquals(1, rows(page).size());
        assertNotEquals("ok1.mp4", text(rows(page).get(0), tv_name));
        // Its row, once the deleted one's, shows no thumbnail of that video.
        assertEquals(R.mipmap.thum_holder, shadowOf(thumbnail.apply(rows(page).get(0))).getCreatedFromResId());
    }

    @Test
    public void minePageCountsFinishedDownloads() throws Exception {
        launch();
        nav(navigation_setting);
        View mine = page(MineFragment.class);
        // With no finished downloads, Mine shows 0B and a count of 0.
        await(() -> text(mine, fileSize_tv).equals("0B"));
        assertEquals("0", text(mine, downloadNum_tv));
        nav(navigation_tab);
        download("ok1.mp4", "ok2.mp4");
        await(() -> posted.size() == 2);
        nav(navigation_setting);
        await(() -> text(mine, downloadNum_tv).equals("2"));
        // Two files of 204800 bytes total 409600 bytes, shown as 400KB.
        assertEquals("400KB", text(mine, fileSize_tv));
    }
}
