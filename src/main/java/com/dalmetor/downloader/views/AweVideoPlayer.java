/*
 * Extends the GSY standard video player with four controls from view_aweplayer: rotate, mute,
 * screenshot and GIF recording. init keeps the context and wires the buttons; each click logs an
 * analytics event, acts, and restarts the control-hiding timer. GIF recording toggles between
 * startGifRecording and stopGifRecording through isRecordingGif, gifHelper and gifDialog, and
 * needs initGifHelper to have run first. A recording stops on the next click or after 10 seconds,
 * and the helper's callback closes the dialog and reports the saved file. Fullscreen copies get
 * their own GIF helper.
 */
package com.dalmetor.downloader.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GifCreateHelper;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.util.DurationFormatter;
import com.dalmetor.downloader.util.FileUtils;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.util.Logger;

import java.io.File;

public class AweVideoPlayer extends StandardGSYVideoPlayer {

    private View holderView;
    private ImageButton rotateButton;
    private ImageButton volumeButton;
    private ImageButton shotButton;
    private ImageButton gifButton;
    /**
     * True between startGifRecording and stopGifRecording; onGifClick reads it to choose which one
     * to call.
     */
    private boolean isRecordingGif = false;

    private GifCreateHelper gifHelper;
    private ImageView recordingImage;
    private AnimationDrawable recordingAnimation;
    private Context context;
    /**
     * Loading dialog built on the first stop and reused afterwards. It is shown while the GIF is
     * written and dismissed in the helper's result callback.
     */
    private QMUITipDialog gifDialog;

    /**
     * Posted 10 seconds after a recording starts so the recording ends on its own.
     */
    private Runnable stopGifRunnable = new Runnable() {
        @Override
        public void run() {
            stopGifRecording();
        }
    };

    public AweVideoPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AweVideoPlayer(final Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        super.init(context);
        // Kept for toasts, the dialog, the content resolver and broadcasts.
        this.context = context;
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_aweplayer;
    }


    private void initViews() {
        recordingImage = findViewById(R.id.ivRecording);
        // The ivRecording drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        recordingAnimation = (AnimationDrawable) recordingImage.getDrawable();
        holderView = findViewById(R.id.holderView);
        rotateButton = findViewById(R.id.imgBtnRotate);
        volumeButton = findViewById(R.id.imgBtnVolume);
        shotButton = findViewById(R.id.imgBtnShot);
        gifButton = findViewById(R.id.imgBtnGif);
        rotateButton.setOnClickListener(v -> {
            onRotateClick(v);
        });
        volumeButton.setOnClickListener(v -> {
            onVolumeClick(v);
        });
        shotButton.setOnClickListener(v -> {
            onShotClick(v);
        });
        gifButton.setOnClickListener(v -> {
            onGifClick(v);
        });

    }


    private void onRotateClick(final View view) {
        AnalyticsLogger.logEvent("video_rotate");
        // Rotation clicks are only logged until playback has started.
        if (!mHadPlay) {
            return;
        }
        //TODO 尚未实现任意角度旋转
        if (mTextureView.getRotation() - mRotate == 270 ) {
            // Rotation cycles in 90 degree steps from the base angle mRotate. With mRotate 0,
            // clicks give 90, 180, 270, and the fourth returns to 0.
            mTextureView.setRotation(mRotate);
            mTextureView.requestLayout();
        } else {
            mTextureView.setRotation(mTextureView.getRotation() + 90);
            mTextureView.requestLayout();
        }

        // Restarting the dismiss timer keeps the control bar visible after a click.
        startDismissControlViewTimer();
    }

    private void onVolumeClick(final View view) {
        AnalyticsLogger.logEvent("video_mute");
        // The manager must be a GSYVideoManager here, or the cast throws ClassCastException.
        final GSYVideoManager manager = (GSYVideoManager) getGSYVideoManager();
        //静音点击事件
        if (manager.isNeedMute()) {
            // Unmuting shows the volume-up icon and muting shows the volume-off icon, so the icon
            // matches the current state.
            manager.setNeedMute(false);
            volumeButton.setImageResource(R.drawable.ic_volume_up_black_24dp);
        } else {
            manager.setNeedMute(true);
            volumeButton.setImageResource(R.drawable.ic_volume_off_black_24dp);
        }
        startDismissControlViewTimer();
    }

    private void onShotClick(final View view) {
        AnalyticsLogger.logEvent("video_shot");
        // taskShotPic captures the current frame and hands the bitmap to onShotTaken.
        taskShotPic(this::onShotTaken);
    }

    private void onShotTaken(final Bitmap bitmap) {
        // A shot that arrives after playback has stopped is dropped without a message.
        if (!isInPlayingState()) {
            return;
        }
        if (bitmap != null) {
            saveImage(bitmap);
        } else {
            // A null bitmap means the capture failed.
            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
        startDismissControlViewTimer();

    }

    private void onGifClick(final View view) {
        AnalyticsLogger.logEvent("video_gif");
        // GIF recording only starts or stops while a video is playing; otherwise the click is only
        // logged.
        if (!isInPlayingState()) {
            return;
        }
        if (isRecordingGif) {
            stopGifRecording();
        } else {
            startGifRecording();
        }
        startDismissControlViewTimer();
    }

    private void saveImage(final Bitmap bitmap) {
        // The player's title serves as both the image title and its description in MediaStore.
        final String title = getTitleTextView().getText().toString();
        // insertImage returns the new content URI as a string, or null when the insert fails.
        final String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
        // A failed insert ends quietly, with no toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Uri imageUri = Uri.parse(url);
        scanMediaFile(imageUri);
        // The content URI is resolved to a file path only to show it in the success message.
        final String realPath = AppHelper.getMediaPath(context, imageUri);
        Toast.makeText(context, context.getString(R.string.save_success, realPath), Toast.LENGTH_SHORT).show();
    }


    private void scanMediaFile(final Uri imageUri) {
        if (null == imageUri) {
            return;
        }
        // Asks the media scanner to index the item so gallery apps can list it.
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        context.sendBroadcast(intent);
    }

    public void setFullScreen(final boolean isFullScreen) {
        // Without a holderView in the layout there is nothing to toggle.
        if (null == holderView) {
            return;
        }
        // holderView is visible only in fullscreen; otherwise it is GONE and takes no space.
        if (isFullScreen) {
            holderView.setVisibility(View.VISIBLE);
        } else {
            holderView.setVisibility(View.GONE);
        }
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(final Context context, final boolean actionBar, final boolean statusBar) {
        // The fullscreen copy must be an AweVideoPlayer, or the cast throws. It is built without
        // a GIF helper, so it gets its own here.
        final AweVideoPlayer fullPlayer = (AweVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (fullPlayer.gifHelper == null) {
            fullPlayer.initGifHelper();
        }
        return fullPlayer;
    }

    @Override
    protected void resolveNormalVideoShow(final View oldF, final ViewGroup vp, final GSYVideoPlayer gsyVideoPlayer) {
        Logger.error("resolveNormalVideoShow--------------------");
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        // A null player leaves this view as the base class left it. A non-null one must be an
        // AweVideoPlayer, or the cast throws.
        if (gsyVideoPlayer != null) {
            final AweVideoPlayer orgPlayer = (AweVideoPlayer) gsyVideoPlayer;
            // Sets this player up again with the passed player's URL, keeping this player's own
            // cache flag, cache path and title.
            setUp(orgPlayer.mUrl, mCache, mCachePath, mTitle);
        }
    }

    public void startGifRecording() {
        // Needs initGifHelper to have run and the view to be attached, because gifHelper and
        // getHandler() are used directly.
        isRecordingGif = true;
        recordingImage.setVisibility(View.VISIBLE);
        recordingAnimation.start();
        // Recording starts into the temp directory; stopGifRecording names the final file.
        gifHelper.startGif(new File(AppHelper.getTempDir()));
        // 10 * 1000 = 10 000 ms, so a recording lasts at most 10 seconds.
        getHandler().postDelayed(stopGifRunnable, 10 * 1000);
    }

    public void stopGifRecording() {

        if (null == gifDialog) {
            gifDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(context.getString(R.string.save_gif))
                    .create();
        }
        // Cancels the pending automatic stop so it does not fire again after this stop.
        getHandler().removeCallbacks(stopGifRunnable);
        final String timeStamp = DurationFormatter.getTimeStamp();
        // The GIF goes to the DCIM download directory, named from the current timestamp plus
        // ".gif".
        gifHelper.stopGif(new File(AppHelper.getDcimDownloadDir(), timeStamp + ".gif"));
        // The dialog stays up until the helper's result callback dismisses it.
        gifDialog.show();
        recordingImage.setVisibility(View.GONE);
        recordingAnimation.stop();
        isRecordingGif = false;
    }


    public void initGifHelper() {
        // Must run before startGifRecording; fullscreen copies call it from startWindowFullscreen.
        gifHelper = new GifCreateHelper(this, new GSYVideoGifSaveListener() {
            @Override
            public void result(final boolean success, final File file) {
                // Runs before the UI update, whatever the result.
                FileUtils.cleanUp();
                // The dialog and toasts are posted through the view's handler so they run on its
                // UI thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != gifDialog) {
                            gifDialog.dismiss();
                        }
                        if (success) {
                            // On success the file is scanned into the media store and its absolute
                            // path is shown.
                            scanMediaFile(Uri.fromFile(file));
                            Toast.makeText(context, context.getString(R.string.save_success, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void process(final int current, final int total) {
                // Progress is only written to the debug log.
                Debuger.printfError(" current " + current + " total " + total);
            }

        }, 180, 1, 3, 90);
    }
}
