// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (not served): a FrameLayout player view with a
// render surface, a thumb, a title, start/back/fullscreen buttons and (when its layout has them) a
// seek bar with times, all from the layout that getLayoutId() gives. It runs the play flow on the
// shared manager GSYVideoManager (android.media.MediaPlayer) and reports to a VideoAllCallBack.
// The full-window copy is handled in GSYVideoPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;

import java.io.File;
import java.util.Locale;

/**
 * Keeps the states, the views and the click and seek handling in one FrameLayout subclass, and
 * finds its views by their id names in whatever layout getLayoutId() gives; in the library this
 * work is spread over several base classes between FrameLayout and GSYBaseVideoPlayer, and those
 * classes find their views by resource id in the library's own layouts.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    protected static final int CURRENT_STATE_NORMAL = 0;
    protected static final int CURRENT_STATE_PREPARING = 1;
    protected static final int CURRENT_STATE_PLAYING = 2;
    /**
     * The library also has a buffering state (3) between playing and pause; this stub never enters
     * one, so buffering is not shown as its own state.
     */
    protected static final int CURRENT_STATE_PAUSE = 5;
    protected static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    protected static final int CURRENT_STATE_ERROR = 7;

    private static final int DISMISS_CONTROL_TIME = 2500;
    private static final int PROGRESS_UPDATE_TIME = 500;

    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected File mCachePath;
    /** True once the current source has been prepared. */
    protected boolean mHadPlay;
    /** Starting rotation of the picture. MediaPlayer turns the video by its own rotation tag. */
    protected int mRotate;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    /** The host paused while preparing: the prepared media waits paused. */
    protected boolean mPauseBeforePrepared;
    /** Set on the full-window copy made by GSYVideoPlayer. */
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYRenderView mTextureView;
    protected Surface mSurface;

    protected ViewGroup mSurfaceContainer;
    protected ViewGroup mThumbContainer;
    protected View mThumbImageView;
    protected View mStartButton;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextView mTitleTextView;
    protected View mTopContainer;
    protected View mBottomContainer;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected SeekBar mProgressBar;
    private Drawable mStartDrawable;
    private boolean mTouchingProgressBar;

    private final Runnable mDismissControlTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setControlsVisible(false);
            }
        }
    };

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                postDelayed(this, PROGRESS_UPDATE_TIME);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout to inflate; it holds the standard views. */
    public int getLayoutId() {
        // Fixed at 0 in this stub, and StandardGSYVideoPlayer does not override it, so nothing is
        // inflated and findStandardView gives null for every name; the library's
        // StandardGSYVideoPlayer supplies its own standard layout.
        return 0;
    }

    /**
     * Inflates getLayoutId() and finds the standard views in it by their id names (surface_container,
     * thumb, start, back, title, fullscreen, and optionally layout_top, layout_bottom, current,
     * total, progress).
     */
    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mSurfaceContainer = (ViewGroup) findStandardView("surface_container");
        mTextureView = new GSYRenderView(context, new SurfaceListener());
        mSurfaceContainer.addView(mTextureView.getView(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mThumbContainer = (ViewGroup) findStandardView("thumb");
        mStartButton = findStandardView("start");
        if (mStartButton instanceof ImageView) {
            mStartDrawable = ((ImageView) mStartButton).getDrawable();
        }
        mBackButton = (ImageView) findStandardView("back");
        mTitleTextView = (TextView) findStandardView("title");
        mFullscreenButton = (ImageView) findStandardView("fullscreen");
        mTopContainer = findStandardView("layout_top");
        mBottomContainer = findStandardView("layout_bottom");
        mCurrentTimeTextView = (TextView) findStandardView("current");
        mTotalTimeTextView = (TextView) findStandardView("total");
        mProgressBar = (SeekBar) findStandardView("progress");

        mStartButton.setOnClickListener(v -> clickStartIcon());
        mThumbContainer.setOnClickListener(v -> clickThumb());
        mSurfaceContainer.setOnClickListener(v -> clickBlank());
        if (mProgressBar != null) {
            mProgressBar.setOnSeekBarChangeListener(new ProgressListener());
        }
        updateStateUi();
    }

    private View findStandardView(String name) {
        if (getLayoutId() == 0) {
            return null;
        }
        String layoutPackage = getResources().getResourcePackageName(getLayoutId());
        int id = getResources().getIdentifier(name, "id", layoutPackage);
        return id == 0 ? null : findViewById(id);
    }

    /**
     * Sets the source. The same url again, while this view holds its media, keeps the playback as
     * it is; another url drops this view's media and goes back to the normal state.
     */
    public void setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        // Returns nothing here, whereas the library's setUp returns a boolean to its caller.
        boolean sameMedia = url != null && url.equals(mUrl) && isCurrentMediaListener();
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mTitleTextView.setText(title);
        if (!sameMedia) {
            if (isCurrentMediaListener()) {
                getGSYVideoManager().releaseMedia();
            }
            mHadPlay = false;
            mPauseBeforePrepared = false;
            setState(CURRENT_STATE_NORMAL);
        }
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /** Shows view over the picture until playback starts. */
    public void setThumbImageView(View view) {
        if (mThumbImageView != null) {
            mThumbContainer.removeView(mThumbImageView);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mThumbImageView = view;
        mThumbContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Prepares the source on the shared manager; playback starts once it is prepared. */
    public void startPlayLogic() {
        GSYVideoManager manager = getGSYVideoManager();
        manager.setListener(this);
        manager.setDisplay(mSurface);
        mHadPlay = false;
        mPauseBeforePrepared = false;
        setState(CURRENT_STATE_PREPARING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        // Prepares straight from mUrl: cacheWithPlay and cachePath are kept in mCache and
        // mCachePath but play no part in loading, whereas the library with cacheWithPlay plays
        // through its local caching proxy.
        manager.prepare(mUrl);
    }

    /** Called by GSYVideoManager when the media is prepared. */
    public void onMediaPrepared() {
        mHadPlay = true;
        if (mPauseBeforePrepared) {
            setState(CURRENT_STATE_PAUSE);
        } else {
            getGSYVideoManager().start();
            setState(CURRENT_STATE_PLAYING);
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        startDismissControlViewTimer();
    }

    /** Called by GSYVideoManager when playback reached the end. */
    public void onMediaCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /**
     * Called by GSYVideoManager when preparing or playing failed; the media is already released.
     */
    public void onMediaError(int what, int extra) {
        setState(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this, what, extra);
        }
    }

    /** Called by GSYVideoManager when the video size is known. */
    public void onMediaVideoSizeChanged(int width, int height) {
        mTextureView.setVideoSize(width, height);
    }

    /** Pauses for the host (activity paused). */
    public void onVideoPause() {
        if (!isCurrentMediaListener()) {
            return;
        }
        if (mCurrentState == CURRENT_STATE_PREPARING) {
            mPauseBeforePrepared = true;
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            getGSYVideoManager().pause();
            setState(CURRENT_STATE_PAUSE);
        }
    }

    /** Resumes for the host (activity resumed). */
    public void onVideoResume() {
        if (!isCurrentMediaListener()) {
            return;
        }
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            getGSYVideoManager().start();
            setState(CURRENT_STATE_PLAYING);
            startDismissControlViewTimer();
        }
    }

    /** Releases this view's media. */
    public void release() {
        if (isCurrentMediaListener()) {
            getGSYVideoManager().releaseMedia();
        }
        mPauseBeforePrepared = false;
        setState(CURRENT_STATE_NORMAL);
    }

    /** True while preparing, playing or paused. */
    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPARING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    protected GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    protected boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    /** Moves the media's events and picture from this view to another, if this view holds them. */
    protected void handOverMedia(GSYBaseVideoPlayer to) {
        GSYVideoManager manager = getGSYVideoManager();
        if (manager.listener() != this) {
            return;
        }
        manager.setListener(to);
        manager.setDisplay(to.mSurface);
        to.mTextureView.setVideoSize(manager.getVideoWidth(), manager.getVideoHeight());
    }

    /**
     * Hands the listener a bitmap of the current picture: the video frame when the surface is up,
     * otherwise this view drawn into a bitmap; null when the view has no size yet.
     */
    public void taskShotPic(GSYVideoShotListener listener) {
        TextureView view = mTextureView.getView();
        Bitmap bitmap = view.isAvailable() ? view.getBitmap() : null;
        if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        listener.getBitmap(bitmap);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Hides the controls after a while if playback is still going then. */
    protected void startDismissControlViewTimer() {
        removeCallbacks(mDismissControlTask);
        postDelayed(mDismissControlTask, DISMISS_CONTROL_TIME);
    }

    protected void setState(int state) {
        mCurrentState = state;
        updateStateUi();
        removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            post(mProgressTask);
        } else {
            updateProgress();
        }
    }

    private void updateStateUi() {
        boolean playing = mCurrentState == CURRENT_STATE_PLAYING;
        if (mStartButton instanceof ImageView) {
            if (playing) {
                ((ImageView) mStartButton).setImageResource(android.R.drawable.ic_media_pause);
            } else {
                ((ImageView) mStartButton).setImageDrawable(mStartDrawable);
            }
        }
        boolean showsPicture = playing || mCurrentState == CURRENT_STATE_PAUSE;
        mThumbContainer.setVisibility(showsPicture ? View.GONE : View.VISIBLE);
        if (!playing) {
            setControlsVisible(true);
        }
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View[] controls = {mStartButton, mBackButton, mTitleTextView, mFullscreenButton, mTopContainer, mBottomContainer};
        for (View control : controls) {
            if (control != null) {
                control.setVisibility(visibility);
            }
        }
    }

    private boolean isMediaPrepared() {
        return isCurrentMediaListener() && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE || mCurrentState == CURRENT_STATE_AUTO_COMPLETE);
    }

    private void updateProgress() {
        if (mTouchingProgressBar) {
            return;
        }
        boolean prepared = isMediaPrepared();
        int position = prepared ? getGSYVideoManager().getCurrentPosition() : 0;
        int duration = prepared ? getGSYVideoManager().getDuration() : 0;
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(formatTime(position));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(formatTime(duration));
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(duration > 0 ? (int) ((long) position * mProgressBar.getMax() / duration) : 0);
        }
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartIcon(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
            case CURRENT_STATE_ERROR:
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
                }
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
                getGSYVideoManager().pause();
                setState(CURRENT_STATE_PAUSE);
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickStopFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
                    }
                }
                break;
            case CURRENT_STATE_PAUSE:
                getGSYVideoManager().start();
                setState(CURRENT_STATE_PLAYING);
                startDismissControlViewTimer();
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickResumeFullscreen(mUrl, mTitle, this);
                    } else {
                        mVideoAllCallBack.onClickResume(mUrl, mTitle, this);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void clickThumb() {
        if (mCurrentState == CURRENT_STATE_PREPARING) {
            return;
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onClickStartThumb(mUrl, mTitle, this);
        }
        startPlayLogic();
    }

    private void clickBlank() {
        boolean show = mStartButton.getVisibility() != View.VISIBLE;
        setControlsVisible(show);
        if (show) {
            startDismissControlViewTimer();
        }
        if (mVideoAllCallBack != null) {
            if (mIfCurrentIsFullscreen) {
                mVideoAllCallBack.onClickBlankFullscreen(mUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickBlank(mUrl, mTitle, this);
            }
        }
    }

    private final class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mTouchingProgressBar = true;
            removeCallbacks(mDismissControlTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mTouchingProgressBar = false;
            if (isMediaPrepared() && seekBar.getMax() > 0) {
                int duration = getGSYVideoManager().getDuration();
                getGSYVideoManager().seekTo((int) ((long) seekBar.getProgress() * duration / seekBar.getMax()));
                if (mVideoAllCallBack != null) {
                    if (mIfCurrentIsFullscreen) {
                        mVideoAllCallBack.onClickSeekbarFullscreen(mUrl, mTitle, GSYBaseVideoPlayer.this);
                    } else {
                        mVideoAllCallBack.onClickSeekbar(mUrl, mTitle, GSYBaseVideoPlayer.this);
                    }
                }
            }
            updateProgress();
            startDismissControlViewTimer();
        }
    }

    /** Gives the media the TextureView's surface while this view holds the media. */
    private final class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mSurface = new Surface(surfaceTexture);
            if (isCurrentMediaListener()) {
                getGSYVideoManager().setDisplay(mSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (isCurrentMediaListener()) {
                getGSYVideoManager().setDisplay(null);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }
}
