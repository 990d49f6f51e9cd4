/*
 * Robolectric tests that drive VideoPlayerActivity through storage permission answers, full
 * screen, mute, screenshot, GIF recording and its lifecycle, plus the write permission results of
 * SelectPathActivity and AppHelper.getMediaPath. Helpers write a small file under external
 * storage, register it with ShadowMediaPlayer and ShadowMediaMetadataRetriever, open the player
 * with a VIEW intent for it, and advance the main looper so the shadow player finishes preparing.
 * Playback is checked through the MediaPlayer held by the GSYVideoManager singleton, read by
 * reflection. Within a test, granted permissions, rationale flags, toasts and that singleton carry
 * over from step to step, so the order of steps matters.
 */
package com.dalmetor.downloader;

import static com.dalmetor.downloader.AdsTest.offMain;
import static com.dalmetor.downloader.AdsTest.pageView;
import static com.dalmetor.downloader.AdsTest.tap;
import static com.dalmetor.downloader.AppStartTest.startFromLauncher;
import static com.dalmetor.downloader.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetor.downloader.activity.HomeActivity;
import com.dalmetor.downloader.activity.SelectPathActivity;
import com.dalmetor.downloader.activity.VideoPlayerActivity;
import com.dalmetor.downloader.beans.VideoInfo;
import com.dalmetor.downloader.db.DbAccess;
import com.dalmetor.downloader.ui.DownloadFinishFragment;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.views.AweVideoPlayer;
import com.dalmetor.downloaderplay.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The video player: its read storage flow, full screen, mute, screenshot, GIF and lifecycle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerTest {

    /**
     * The one permission the player asks for; answer checks every request against it.
     */
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** A video file the host can play (MediaPlayer) and take a red frame of (the retriever). */
    static File video(String name) throws Exception {
        // Lives under the Movies folder of external storage, so reading it needs READ.
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        // The parent folder may not exist yet in a fresh test environment; creating the file would
        // fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few header bytes, so the file exists and is not empty; playback never reads them
            // because the shadows answer from the registered path.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The shadows key their fake data by this DataSource, so it must be built from the same
        // absolute path the activity later opens.
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        // A 60 000 ms video whose preparation takes 100 ms of looper time; callers idle 200 ms so
        // it has prepared and started.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60_000, 100));
        // Metadata and frame are served by the retriever shadow for this path only.
        ShadowMediaMetadataRetriever.addMetadata(source, 18, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, 19, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, 9, "60000");
        // A solid red 64 by 48 bitmap, so a test can tell the thumbnail came from this frame by
        // checking any one pixel.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame is stored at 30 000 000 µs, which is halfway through the 60 000 ms length.
        ShadowMediaMetadataRetriever.addFrame(source, 30_000_000L, frame);
        return file;
    }

    /**
     * The same kind of intent another app would send: a file Uri with the video/mp4 type.
     */
    static Intent viewIntent(File file) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4");
    }

    /**
     * setup takes the activity through create, start and resume, so the permission check and any
     * dialog have already run when this returns.
     */
    static ActivityController<VideoPlayerActivity> open(Intent intent) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /**
     * Moves the main looper clock forward, running delayed messages such as the end of preparation
     * or a recording timeout.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Private field of the GSYVideoManager singleton; it is null once playback has been released,
     * as the lifecycle test checks.
     */
    static MediaPlayer media() {
        return ReflectionHelpers.getField(GSYVideoManager.instance(), "mMediaPlayer");
    }

    static AweVideoPlayer player(VideoPlayerActivity activity) {
        return activity.findViewById(R.id.video_player);
    }

    /** Another app opens a video, read storage granted; it plays once prepared. */
    static ActivityController<VideoPlayerActivity> playing(String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ActivityController<VideoPlayerActivity> controller = open(viewIntent(video(name)));
        // 200 ms passes the 100 ms preparation delay set in video.
        idle(200);
        assertTrue(media().isPlaying());
        return controller;
    }

    /**
     * Stands in for the system answering the read request: the request code must be 1 and the
     * first permission READ, then the result is delivered and posted work runs.
     */
    static void answer(VideoPlayerActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(READ, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {result});
        // Idling runs what the result handler posts, such as starting playback or showing a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only rows the RecyclerView has laid out are children, so a row scrolled out of view is not
     * found; returns null when no title matches.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_name);
            if (title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void finishedVideoAsksForReadStorageThenPlaysWithTitleAndThumbnail() throws Exception {
        // The video reaches the player through the finished downloads list instead of an outside
        // intent.
        HomeActivity home = startFromLauncher();
        File file = video("finished.mp4");
        VideoInfo info = new VideoInfo();
        info.setName(file.getName());
        info.setFilePath(file.getAbsolutePath());
        info.setVideoUrl("http://127.0.0.1/finished.mp4");
        // The row goes in off the main thread via offMain, and the list is then awaited rather
        // than read at once.
        info.setStatus((byte) -3);
        offMain(() -> DbAccess.insertVideos(Collections.singletonList(info)));
        tap(home.findViewById(R.id.navigation_finished));
        RecyclerView finished = pageView(home, DownloadFinishFragment.class, R.id.recycler_view);
        waitFor(() -> row(finished, file.getName()) != null);
        row(finished, file.getName()).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The list starts the player with the TRANSITION extra set; the started intent is reused
        // as is.
        assertTrue(started.getBooleanExtra("TRANSITION", false));

        VideoPlayerActivity activity = open(started).get();
        // READ is not granted yet, so the activity has asked and shows no title until the answer
        // arrives.
        assertEquals("", player(activity).getTitleTextView().getText().toString());
        // Granted before answering, as the system would have, so any later permission check in the
        // activity also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        idle(200);
        assertEquals("finished.mp4", player(activity).getTitleTextView().getText().toString());
        // The thumb view is a container whose first child is the ImageView that gets the frame.
        ImageView thumb = (ImageView) ((ViewGroup) activity.findViewById(R.id.thumb)).getChildAt(0);
        // The thumbnail loads asynchronously, so the red pixel is polled for; a red pixel proves
        // it came from the retriever frame.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);
        assertEquals(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1));
        assertTrue(media().isPlaying());
        // Removes the row added above so the database holds no leftover for other tests.
        offMain(() -> DbAccess.deleteVideo(DbAccess.getCompletedVideos().stream()
                .filter(v -> v.getFilePath().equals(file.getAbsolutePath())).findFirst().get()));
    }

    @Test
    public void fullScreenRotatesAndBackLeavesItFirst() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playing("full.mp4");
        VideoPlayerActivity activity = controller.get();
        AweVideoPlayer player = player(activity);
        // Tapping full screen only requests landscape; the full window player appears after the
        // configuration change is delivered.
        tap(player.getFullscreenButton());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Delivers the landscape configuration the system would send after the rotation request.
        controller.configurationChange(land);
        GSYVideoPlayer full = player.getFullWindowPlayer();
        assertNotNull(full);
        // The full window player must be the same one the library finds attached to the activity.
        assertSame(full, GSYVideoPlayer.findFullWindowPlayer(activity));

        // The GIF button works inside the full window player too: the first tap shows the
        // recording mark, the second stops and saves, ending with a toast naming the .gif file.
        tap(full.findViewById(R.id.imgBtnGif));
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivRecording).getVisibility());
        tap(full.findViewById(R.id.imgBtnGif));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".gif"));

        // The first back only leaves full screen and returns to portrait with playback still
        // going; only the second back finishes the activity.
        activity.onBackPressed();
        assertNull(player.getFullWindowPlayer());
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(media().isPlaying());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void muteTogglesTheIconAndThePlayersSound() throws Exception {
        VideoPlayerActivity activity = playing("mute.mp4").get();
        ImageView volume = activity.findViewById(R.id.imgBtnVolume);
        // Each tap flips the mute flag on the shared GSYVideoManager and swaps the icon, checked
        // by the resource the drawable was created from.
        tap(volume);
        assertTrue(GSYVideoManager.instance().isNeedMute());
        assertEquals(R.drawable.ic_volume_off_black_24dp, shadowOf(volume.getDrawable()).getCreatedFromResId());
        tap(volume);
        assertFalse(GSYVideoManager.instance().isNeedMute());
        assertEquals(R.drawable.ic_volume_up_black_24dp, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns "" when the query finds no row, which getMediaPath is expected to match for a
     * missing item.
     */
    static String dataOf(Uri uri) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : "";
        }
    }

    @Test
    public void screenshotGoesToTheGalleryAndGifRecordingStopsByHandOrAfterTenSeconds() throws Exception {
        VideoPlayerActivity activity = playing("shot.mp4").get();
        // In a fresh content store the first inserted image gets id 1, so this is where the
        // screenshot row is expected.
        Uri image = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        tap(activity.findViewById(R.id.imgBtnShot));
        // The saved JPEG path is read back from the MediaStore DATA column and must match the
        // toast and be non-empty.
        File jpeg = new File(dataOf(image));
        assertEquals("Saved to " + jpeg, ShadowToast.getTextOfLatestToast());
        assertTrue(jpeg.getName().startsWith("shot.mp4"));
        assertTrue(jpeg.length() > 0);

        View gif = activity.findViewById(R.id.imgBtnGif);
        View mark = activity.findViewById(R.id.ivRecording);
        // Tap starts recording and shows the mark; 500 ms of looper time later a second tap stops
        // it.
        tap(gif);
        assertEquals(View.VISIBLE, mark.getVisibility());
        idle(500);
        tap(gif);
        assertEquals(View.GONE, mark.getVisibility());
        // A dialog stays up while the GIF is encoded and is gone once the saved toast appears.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith(".gif"));
        File first = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        // GIFs are written to the DCIM download folder from AppHelper.
        assertEquals(new File(AppHelper.getDcimDownloadDir()), first.getParentFile());
        assertTrue(first.length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Real time passes before the second recording; the later wait relies on the new toast
        // naming a different file from the first.
        Thread.sleep(1000);
        tap(gif);
        // No second tap: ten seconds of looper time alone ends the recording and hides the mark.
        idle(10_000);
        assertEquals(View.GONE, mark.getVisibility());
        waitFor(() -> !ShadowToast.getTextOfLatestToast().endsWith(first.getName()));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".gif"));
    }

    @Test
    public void playbackFollowsTheActivityAndIsReleasedOnClose() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playing("life.mp4");
        MediaPlayer media = media();
        // Pausing and resuming the activity pauses and restarts the same MediaPlayer instance.
        controller.pause();
        assertFalse(media.isPlaying());
        controller.resume();
        assertTrue(media.isPlaying());
        // Destroy clears the manager's listener and releases the player, leaving the field null.
        controller.pause().stop().destroy();
        assertNull(GSYVideoManager.instance().listener());
        assertNull(media());
    }

    @Test
    public void readStoragePermissionOutcomes() throws Exception {
        File file = video("ask.mp4");
        ActivityController<VideoPlayerActivity> pending = open(viewIntent(file));
        // Landscape copy of the current configuration, used to rotate while the permission request
        // is pending.
        Configuration land = new Configuration(pending.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        pending.configurationChange(land); // rotated while the request is open
        // After the change the controller holds the recreated activity, and the answer goes to
        // that one.
        VideoPlayerActivity asked = pending.get();
        // A denial with no rationale to show is treated as never ask again: that toast shows and
        // the activity finishes.
        answer(asked, PackageManager.PERMISSION_DENIED);
        assertEquals(text(R.string.permission_storage_for_video_never_ask_again), ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isFinishing());

        // With the rationale flag on, opening the video shows an explanation dialog before any
        // request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        VideoPlayerActivity denied = open(viewIntent(file)).get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button goes on to the request; denying it then gives the plain denied toast
        // and finishes.
        tap(rationale.getButton(AlertDialog.BUTTON_POSITIVE));
        answer(denied, PackageManager.PERMISSION_DENIED);
        assertEquals(text(R.string.permission_storage_for_video_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());

        VideoPlayerActivity refused = open(viewIntent(file)).get();
        int toasts = ShadowToast.shownToastCount();
        // The negative button finishes without asking: no request is made and exactly one denied
        // toast is added.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNull(shadowOf(refused).getLastRequestedPermission());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(text(R.string.permission_storage_for_video_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Already granted: no request is made and the title is set during setup.
        VideoPlayerActivity granted = open(viewIntent(file)).get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals("ask.mp4", player(granted).getTitleTextView().getText().toString());
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void writeStoragePermissionResults() {
        SelectPathActivity select = Robolectric.buildActivity(SelectPathActivity.class).setup().get();
        // SelectPathActivity asks for write storage with request code 0 as soon as it is set up.
        PermissionsRequest request = shadowOf(select).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        RecyclerView folders = select.findViewById(R.id.recyclerview);
        // A result for any other request code is ignored, so the folder list stays without an
        // adapter.
        select.onRequestPermissionsResult(5, write, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(folders.getAdapter());
        // Denied without a rationale gives the never ask again text; with the rationale flag set
        // it gives the denied text instead.
        select.onRequestPermissionsResult(0, write, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permission_storage_never_ask_again), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(write[0], true);
        select.onRequestPermissionsResult(0, write, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.permission_storage_denied), ShadowToast.getTextOfLatestToast());
        // Only a grant for request code 0 fills the folder list.
        select.onRequestPermissionsResult(0, write, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(folders.getAdapter());
    }

    @Test
    public void mediaPathOfContentFileAndOtherUris() {
        // Inserting only a display name still gets a DATA path ending in .mp4 from the content
        // store.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.mp4");
        Uri content = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        assertTrue(dataOf(content).endsWith(".mp4"));
        // For a content Uri the path is the DATA column; for an id with no row it is "".
        assertEquals(dataOf(content), AppHelper.getMediaPath(RuntimeEnvironment.getApplication(), content));
        Uri missing = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/99");
        assertEquals("", AppHelper.getMediaPath(RuntimeEnvironment.getApplication(), missing));
        // File Uris give their path, other schemes give the whole Uri string, and a null Uri gives
        // "", with no Context needed in these cases.
        assertEquals("/sdcard/Movies/b.mp4", AppHelper.getMediaPath(null, Uri.parse("file:///sdcard/Movies/b.mp4")));
        assertEquals("http://127.0.0.1/c.mp4", AppHelper.getMediaPath(null, Uri.parse("http://127.0.0.1/c.mp4")));
        assertEquals("", AppHelper.getMediaPath(null, null));
    }
}
