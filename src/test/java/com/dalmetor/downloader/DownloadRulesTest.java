/*
 * Robolectric tests of the rules behind download jobs: which sniffed videos the select dialog
 * hands over, delete mode on the finished list, progress rows as tasks and the network change, the
 * Wi-Fi only and thread count settings, size and duration text, the DbAccess queries, and the
 * DownloadInfo parcel round trip. Each test runs between start and stop. store writes rows
 * straight to the database, so a test begins from a known set of downloads.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.DownloadsTest.*;
import static com.dalmetor.downloaderplay.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;

import com.dalmetor.downloader.activity.SettingsActivity;
import com.dalmetor.downloader.beans.*;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.ui.*;
import com.dalmetor.downloader.util.*;
import com.dalmetor.downloaderplay.R;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The rules the download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    /**
     * Runs before every test; stop after each one ends it.
     */
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    // A stored download, under the id FileDownloader gives it.
    static VideoInfo store(String name, int status, long size, int stopByNetwork) throws Exception {
        VideoInfo v = new VideoInfo();
        v.setVideoUrl(url(name));
        v.setName(name);
        v.setFilePath(AppHelper.getDownloadLocation() + name);
        v.setId(FileDownloadUtils.generateId(v.getVideoUrl(), v.getFilePath()));
        v.setStatus((byte) status);
        v.setSize(size);
        v.setStopByNetwork((byte) stopByNetwork);
        db(() -> DbAccess.insertVideos(Arrays.asList(v)));
        return v;
    }

    /**
     * Counts the rows whose box is ticked, hidden boxes included.
     */
    static long checked(View list, int box) {
        return rows(list).stream().filter(r -> ((CheckBox) r.findViewById(box)).isChecked()).count();
    }

    /**
     * A fresh SettingsActivity; a change made there reaches the app through the stored
     * preferences.
     */
    static View settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView();
    }

    @Test
    public void selectDialogChoosesOnlyNewVideos() throws Exception {
        // Stored first, so the dialog lists it as already downloaded.
        store("ok0.mp4", -3, SIZE, 0);
        launch();
        View dialog = openSelectDialog("ok1.mp4", "ok2.mp4", "ok0.mp4");
        assertTrue(shown(dialog, ll_head));
        // The old row shows redownload and no box; tapping it selects nothing, so download refuses
        // with a toast and starts no service.
        View old = row(dialog, r -> shown(r, tv_redownload));
        assertFalse(shown(old, cb_download_url));
        old.performClick();
        tap(dialog, tv_download);
        assertEquals(str(R.string.download_select_select_at_least_one), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        View again = fab(3);
        tap(again, tv_select_all);
        // Select all toggles: the first tap ticks all three boxes, the old row's hidden one too,
        // and the second clears them.
        assertEquals(3, checked(again, cb_download_url));
        tap(again, tv_select_all);
        assertEquals(0, checked(again, cb_download_url));
        tap(again, tv_select_all);
        tap(again, tv_download);
        List<DownloadInfo> chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getParcelableArrayListExtra("extra_download_info_list");
        // Three ticked but two handed over: the downloaded video is always left out.
        assertEquals(2, chosen.size());
        assertTrue(chosen.stream().noneMatch(DownloadInfo::isDownloaded));
        // With one video the dialog drops its header.
        assertFalse(shown(fab(1), ll_head));
    }

    @Test
    public void finishedDeleteModeCountsAndDeletesSelected() throws Exception {
        for (String name : new String[] {"ok1.mp4", "ok2.mp4", "ok3.mp4"}) {
            store(name, -3, SIZE, 0);
        }
        launch();
        nav(navigation_finished);
        View page = page(DownloadFinishFragment.class);
        await(() -> rows(page).size() == 3);
        assertFalse(shown(rows(page).get(0), cb));
        tap(page, iv_enter_delete_mode);
        assertTrue(shown(rows(page).get(0), cb));
        // Values under 3 are row indexes and the rest view ids, which are far larger. Trace: 1, 2,
        // 1, all 3, none 0, 1, exit keeps 1, entering again resets to 0.
        int[] taps = {0, 1, 0, iv_select_all, iv_select_all, 0, iv_exit_delete_mode, iv_enter_delete_mode};
        int[] counts = {1, 2, 1, 3, 0, 1, 1, 0};
        for (int i = 0; i < taps.length; i++) {
            (taps[i] < 3 ? rows(page).get(taps[i]) : page.findViewById(taps[i])).performClick();
            assertEquals(str(R.string.finish_select_count, counts[i]), text(page, tv_select_count));
        }
        assertEquals(0, checked(page, cb));
        // With nothing selected, delete-all removes nothing.
        tap(page, iv_delete_all);
        settle();
        assertEquals(3, rows(page).size());
        tap(page, iv_enter_delete_mode);
        String kept = text(rows(page).get(0), tv_name);
        rows(page).get(2).performClick();
        tap(page, iv_delete_all);
        await(() -> rows(page).size() == 2);
        assertEquals(kept, text(rows(page).get(0), tv_name));
        assertEquals(2, db(DbAccess::countCompletedVideos).intValue());
    }

    @Test
    public void progressRowsFollowTasksAndNetwork() throws Exception {
        store("ok0.mp4", -2, SIZE, 0);
        store("ok9.mp4", -3, SIZE, 0);
        launch();
        nav(navigation_progress);
        long opened = System.currentTimeMillis();
        View page = page(DownloadProgressFragment.class);
        // The finished ok9 stays out of the progress list, so only the paused ok0 is shown.
        await(() -> rows(page).size() == 1);
        String paused = str(R.string.download_progress_state_paused);
        assertEquals(paused, speed(page, 0));
        nav(navigation_tab);
        // Fresh latches for the new download: answer holds it pending, gate holds it before it
        // finishes.
        gate = new CountDownLatch(1);
        answer = new CountDownLatch(1);
        download("ok1.mp4");
        nav(navigation_progress);
        await(() -> rows(page).size() == 2);
        assertEquals(str(R.string.download_progress_state_pending), speed(page, 0));
        answer.countDown();
        await(() -> speed(page, 0).endsWith("/s"));

        // Wi-Fi only (default): mobile counts as none; a row the user paused stays so.
        after(opened, 5100);
        setNetwork(0);
        await(() -> shown(page, cl_wifi));
        assertEquals(str(R.string.download_progress_state_wait_for_wifi), speed(page, 0));
        assertEquals(paused, speed(page, 1));
        // The download held back by the network is marked in the database.
        assertEquals(url("ok1.mp4"), db(DbAccess::getStoppedByNetworkVideos).get(0).getVideoUrl());

        // Wi-Fi only off in Settings: mobile counts, the row resumes; a loss within 5 s is ignored.
        ((Switch) find(settings(), v -> v instanceof Switch)).setChecked(false);
        setNetwork(-1);
        await(() -> speed(page, 0).endsWith("/s"));
        assertFalse(shown(page, cl_wifi));
        assertEquals(paused, speed(page, 1));

        // A deleted row stays gone when its task then reports paused; a finished one leaves.
        tap(rows(page).get(0), iv_delete);
        confirm();
        await(() -> rows(page).size() == 1);
        // Settling proves the deleted row does not come back.
        settle();
        assertEquals(1, rows(page).size());
        gate.countDown();
        // Restarts ok0; it finishes, so the list empties and two downloads are completed.
        tap(rows(page).get(0), iv_download_control);
        await(() -> rows(page).isEmpty() && posted.size() == 1);
        assertTrue(shown(page, empty_layout));
        assertEquals(2, db(DbAccess::countCompletedVideos).intValue());
    }

    @Test
    public void wifiOnlyAndThreadCountReachFileDownloader() throws Exception {
        setNetwork(0);
        launch();
        download("ok1.mp4");
        settle();
        // With Wi-Fi only on by default and that network, no request is made and no notification
        // shows.
        assertEquals(0, gets.get());
        assertTrue(notifications().isEmpty());

        View settings = settings();
        ((Switch) find(settings, v -> v instanceof Switch)).setChecked(false);
        // Limits downloads to one at a time through the settings dialog.
        withText(settings, str(R.string.settings_max_network_thread_count)).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1").performClick();
        nav(navigation_tab);
        gate = new CountDownLatch(1);
        download("ok2.mp4", "ok3.mp4");
        // While gate holds the first download, the second is not requested.
        await(() -> gets.get() == 1);
        settle();
        gate.countDown();
        await(() -> posted.size() == 2);
        // Both finished, but never more than one running at once.
        assertEquals(1, maxRunning.get());
    }

    @Test
    public void sizesAndDurationsReadAsText() {
        // 1536/1024 gives "1.5KB"; 150 MB drops decimals, and 1.5 GB shows two decimals as
        // "1.50GB".
        long[] sizes = {512, 1536, 2621440, 157286400, 1610612736L};
        String[] texts = {"512B", "1.5KB", "2.5MB", "150MB", "1.50GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], FileSizeFormatter.formatSize(sizes[i]));
        }
        // Milliseconds: 65000 gives minutes and seconds; 3725000 adds an hour, and that field is
        // not padded.
        assertEquals("01:05", DurationFormatter.format(65000));
        assertEquals("1:02:05", DurationFormatter.format(3725000));
    }

    /**
     * Sets, so the assertions ignore row order.
     */
    static Set<String> urls(Callable<List<VideoInfo>> query) throws Exception {
        return db(query).stream().map(VideoInfo::getVideoUrl).collect(Collectors.toSet());
    }

    static Set<String> urls(String... names) {
        return Arrays.stream(names).map(DownloadsTest::url).collect(Collectors.toSet());
    }

    @Test
    public void videoInfoQueries() throws Exception {
        assertEquals(0L, db(DbAccess::getCompletedVideosSize).longValue());
        store("ok1.mp4", -3, 100, 0);
        store("ok2.mp4", -3, 300, 0);
        // Stopped by the network and not finished, so it counts as uncompleted.
        store("ok3.mp4", 1, 50, 1);
        store("ok4.mp4", -2, 70, 0);
        assertEquals(urls("ok1.mp4", "ok2.mp4"), urls(DbAccess::getCompletedVideos));
        assertEquals(urls("ok3.mp4", "ok4.mp4"), urls(DbAccess::getUncompletedVideos));
        assertEquals(urls("ok3.mp4"), urls(DbAccess::getStoppedByNetworkVideos));
        assertEquals(2, db(DbAccess::countCompletedVideos).intValue());
        // The completed size sums only the finished rows: 100 + 300.
        assertEquals(400L, db(DbAccess::getCompletedVideosSize).longValue());
        assertEquals("ok2.mp4", db(() -> DbAccess.getCompletedVideoByVideoUrl(url("ok2.mp4"))).getName());
        // Lookup by URL finds only finished rows, so ok3 gives null.
        assertNull(db(() -> DbAccess.getCompletedVideoByVideoUrl(url("ok3.mp4"))));
        // A batch update keeps the rows with their new values; a batch delete removes them.
        VideoInfo stopped = store("ok5.mp4", 1, 90, 1);
        stopped.setStopByNetwork((byte) 0);
        // One row changed; ok5 leaves the network-stopped list but stays uncompleted.
        assertEquals(1, db(() -> DbAccess.updateVideos(Arrays.asList(stopped))).intValue());
        assertEquals(urls("ok3.mp4"), urls(DbAccess::getStoppedByNetworkVideos));
        assertEquals(urls("ok3.mp4", "ok4.mp4", "ok5.mp4"), urls(DbAccess::getUncompletedVideos));
        assertEquals(2, db(() -> DbAccess.deleteVideos(DbAccess.getCompletedVideos())).intValue());
        assertTrue(db(DbAccess::getCompletedVideos).isEmpty());
    }

    @Test
    public void sniffedVideoEqualsItsCopyFromTheServiceIntent() {
        DownloadInfo info = new DownloadInfo(); // not downloaded before, so no save path
        info.setUrl(url("page.html"));
        info.setPath(url("ok1.mp4"));
        info.setName("ok1.mp4");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first byte written.
        parcel.setDataPosition(0);
        DownloadInfo copy = DownloadInfo.CREATOR.createFromParcel(parcel);
        // equals and hashCode must agree on the copy, so it matches the sniffed entry.
        assertEquals(info, copy);
        assertEquals(info.hashCode(), copy.hashCode());
    }
}
