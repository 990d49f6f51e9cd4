/*
 * Plays one local video taken from the launching Intent's data Uri, once read storage access is
 * granted. onCreate resolves the path and title and binds the AweVideoPlayer view. It then hands
 * off to ReadStoragePermission, which calls back into setupVideoView or into one of two handlers
 * that finish the activity. setupVideoView builds the player, creates OrientationUtils and starts
 * playback, and onPrepared then sets playerPrepared, which onDestroy and onConfigurationChanged
 * check. Lifecycle calls go through getActivePlayer, so the full-window player is paused, resumed
 * or released in place of the inline one while it exists.
 */
package com.dalmetor.downloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.dalmetor.downloader.util.ImageLoader;
import com.dalmetor.downloader.firebase.AnalyticsLogger;
import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloader.views.AweVideoPlayer;
import com.dalmetor.downloaderplay.R;

import java.io.File;

import permissions.dispatcher.PermissionRequest;
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * 视频播放
 */
public class VideoPlayerActivity extends BaseActivity implements VideoAllCallBack {
    private AweVideoPlayer videoPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Stays null when the Intent has no data or the resolved media path is empty; setupVideoView
     * then shows the placeholder thumbnail.
     */
    private String videoPath;
    private String videoTitle = "";
    /**
     * Set after the super call in onResume and onPause; onConfigurationChanged does not forward to
     * the player while it is true.
     */
    private boolean paused;
    /**
     * Set only by onPrepared. Until then onDestroy skips release and onConfigurationChanged does
     * not forward to the player.
     */
    private boolean playerPrepared;
    /**
     * Read from the TRANSITION extra in handleIntent and used by setupSharedTransition.
     */
    private boolean fromTransition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Must run before initPlayer, because setupSharedTransition reads fromTransition, and
        // before the permission step, because setupVideoView reads videoPath and videoTitle.
        handleIntent(getIntent());
        initPlayer();
        // When the permission is already held this calls setupVideoView at once; otherwise a
        // dialog or system prompt follows, and the view is built later from the result callback.
        ReadStoragePermission.requestPermission(this);
    }

    private void initPlayer() {
        // Selects the Exo2 player manager globally before the player is configured in
        // setupVideoView.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.initGifHelper();
        setupSharedTransition();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        // In onCreate the parameter is getIntent(), so reading the extra from either gives the
        // same value.
        fromTransition=getIntent().getBooleanExtra("TRANSITION", false);
        if(fromTransition){
            AnalyticsLogger.logEvent("video_source_internal");
        }else {
            AnalyticsLogger.logEvent("video_source_external");
        }

        Uri data = intent.getData();
        if (data == null) return;
        // Turns the Uri into a filesystem path. An empty result leaves videoPath and videoTitle
        // unchanged.
        String filePath = AppHelper.getMediaPath(this, data);
        if (!TextUtils.isEmpty(filePath)) {
            videoPath = filePath;
            File file = new File(videoPath);
            // videoTitle keeps its empty default when the file does not exist, although videoPath
            // is still set.
            if (file.exists()) videoTitle = file.getName();
        }
    }

    @Override
    protected void onResume() {
        // getActivePlayer picks the full-window player when one is showing, otherwise the inline
        // view.
        getActivePlayer().onVideoResume();
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        getActivePlayer().onVideoPause();
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens only after onPrepared marked the player prepared. orientationUtils is
        // null if setupVideoView never ran, for example after a refused permission.
        if (playerPrepared) getActivePlayer().release();
        if (orientationUtils != null) orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null) orientationUtils.backToProtVideo();
        // When GSYVideoManager.backFromWindowFull(this) returns true, the back press is consumed
        // and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) return;
        super.onBackPressed();
    }

    private void setupSharedTransition() {
        // Only launches from startWithSharedImage set TRANSITION. The name given here must match
        // the one paired there for the shared element to animate.
        if (fromTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
            ViewCompat.setTransitionName(videoPlayer, "IMG_TRANSITION");
            startPostponedEnterTransition();
        }
    }

    /**
     * On Lollipop and later, starts the player with a scene transition from thumbView under the
     * name IMG_TRANSITION, which setupSharedTransition matches. Older versions get a fade instead.
     */
    public static void startWithSharedImage(Activity activity, String filePath, View thumbView) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.setData(Uri.fromFile(new File(filePath)));
        intent.putExtra("TRANSITION", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    new Pair<View, String>(thumbView, "IMG_TRANSITION")).toBundle());
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Starts without the TRANSITION extra, so handleIntent logs the external source and no shared
     * transition is set up.
     */
    public static void startWithFile(Context context, String filePath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.startActivity(intent);
    }
    /**
     * Called from ReadStoragePermission once read access is granted. It builds the thumbnail,
     * configures the player through the option builder, wires the fullscreen and back buttons,
     * then starts playback. orientationUtils is created here, so onPrepared throws if it fires
     * before this method has run.
     */
    void setupVideoView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoPlayer.setThumbImageView(imageView);

        if (TextUtils.isEmpty(videoPath)) {
            ImageLoader.with(this)
                    .load(R.mipmap.thum_holder)
                    .into(imageView);
        } else {
            // Decodes a frame from the local file at full-screen size to use as the thumbnail.
            // Placeholder and error both fall back to the same holder image.
            Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            ImageLoader.with(this)
                    .load(thumbBitmap)
                    .placeholder(R.mipmap.thum_holder)
                    .error(R.mipmap.thum_holder)
                    .into(imageView);
        }
        // setUrl receives the raw filesystem path resolved in handleIntent. The activity registers
        // itself for every player callback.
        new GSYVideoOptionBuilder()
                .setUrl(videoPath)
                .setVideoTitle(videoTitle)
                .setThumbImageView(imageView)
                .setCacheWithPlay(true)
                .setLockLand(false)
                .setRotateViewAuto(false)//根据手机关闭方向键旋转
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setIsTouchWiget(true)
                .setVideoAllCallBack(this)
                .build(videoPlayer);

        //设置旋转
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent("video_fullscreen");
                toggleFullScreen();
                // Reads getIsLand after toggleFullScreen may have changed it, and passes true only
                // when the value equals 0.
                videoPlayer.setFullScreen(orientationUtils.getIsLand() == 0);
            }
        });

        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the back button first restores portrait and
                // leaves full-window mode before the activity can close.
                onBackPressed();
            }
        });
        videoPlayer.startPlayLogic();
    }

    /**
     * 横竖屏切换方向
     */
    public void toggleFullScreen() {
        // Asks OrientationUtils to rotate only when getIsLand is not 1; at 1, a press changes
        // nothing here.
        if (orientationUtils.getIsLand() != 1) {
            orientationUtils.resolveByClick();
        }
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result handling lives in ReadStoragePermission, which finishes the activity on refusal.
        ReadStoragePermission.handlePermissionResult(this, requestCode, grantResults);
    }
    /**
     * Receives a WeakPermissionRequest from ReadStoragePermission. Its proceed re-requests the
     * permission, and its cancel ends in onStoragePermissionDenied.
     */
    void onShowRationale(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_rationale_read_storage_for_video, request);
    }
    void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.permission_storage_for_video_denied, Toast.LENGTH_SHORT).show();
        finish();
    }
    void onStoragePermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_storage_for_video_never_ask_again, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its two buttons. Each button
     * leads either to a new request or to the denied handler.
     */
    private void showRationaleDialog(final int message, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.permission_rationale_button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_rationale_button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(message)
                .show();
    }
    /**
     * Returns the full-window player while one exists, otherwise the inline view. Resume, pause
     * and release all go through this method.
     */
    private GSYVideoPlayer getActivePlayer() {
        if (null != videoPlayer.getFullWindowPlayer()) return videoPlayer.getFullWindowPlayer();
        return videoPlayer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded only while prepared and not paused. Orientation tracking, once the player is
        // built, is disabled after every change either way.
        if (playerPrepared && !paused) videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        if (orientationUtils != null) orientationUtils.setEnable(false);
    }
    /**
     * Fires once the player is ready. orientationUtils exists only after setupVideoView, so
     * reaching this callback without it throws.
     */
    @Override
    public void onPrepared(String url, Object... objects) {
        //开始播放了才能旋转和全屏
        if (orientationUtils == null) throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        orientationUtils.setEnable(false);
        playerPrepared = true;
    }

    @Override
    public void onStartPrepared(String url, Object... objects) {

    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {

    }

    @Override
    public void onClickStartError(String url, Object... objects) {

    }

    @Override
    public void onClickStop(String url, Object... objects) {

    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickResume(String url, Object... objects) {

    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {

    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        // Leaving full screen through the player returns the screen to portrait, as onBackPressed
        // does.
        if (orientationUtils != null) orientationUtils.backToProtVideo();
    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }

    @Override
    public String getPageName() {
        return VideoPlayerActivity.class.getSimpleName();
    }
}
