// Stand-in for GSYVideoPlayer's GSYVideoPlayer (not served): adds the full-window copy of the player.
// startWindowFullscreen puts a new instance of the same class over the activity's content and
// hands it the media; backFromFull (or GSYVideoManager.backFromWindowFull(context)) removes it and
// hands the media back.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    /** On the inline player: its full-window copy while one is shown. */
    private GSYVideoPlayer mFullPlayer;
    /** On the full-window copy: the inline player it came from. */
    private GSYVideoPlayer mOrigin;
    private boolean mHidStatusBar;
    private boolean mHidActionBar;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** By default the fullscreen button toggles the full window; back leaves it. */
    @Override
    protected void init(Context context) {
        super.init(context);
        mFullscreenButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                backFromFull();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        mBackButton.setOnClickListener(v -> {
            if (mIfCurrentIsFullscreen) {
                backFromFull();
            }
        });
    }

    public static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The full-window copy shown over the content of context's activity, or null. */
    public static GSYVideoPlayer findFullWindowPlayer(Context context) {
        Activity activity = activityOf(context);
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        if (content == null) {
            return null;
        }
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).mIfCurrentIsFullscreen) {
                return (GSYVideoPlayer) child;
            }
        }
        return null;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return mFullPlayer;
    }

    /**
     * Shows a copy of this player (same class, built with its (Context) constructor) over the whole
     * content of the activity, hiding the action bar and the status bar when asked, and moves the
     * media to it.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (mIfCurrentIsFullscreen) {
            return this;
        }
        if (mFullPlayer != null) {
            return mFullPlayer;
        }
        Activity activity = activityOf(context);
        if (activity == null) {
            throw new IllegalStateException("The full-window player needs an activity context");
        }
        GSYVideoPlayer fullPlayer;
        try {
            fullPlayer = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a public (Context) constructor", e);
        }
        mHidStatusBar = statusBar;
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = activity.getActionBar();
        mHidActionBar = actionBar && bar != null && bar.isShowing();
        if (mHidActionBar) {
            bar.hide();
        }

        fullPlayer.mIfCurrentIsFullscreen = true;
        fullPlayer.mOrigin = this;
        fullPlayer.mUrl = mUrl;
        fullPlayer.mTitle = mTitle;
        fullPlayer.mCache = mCache;
        fullPlayer.mCachePath = mCachePath;
        fullPlayer.mVideoAllCallBack = mVideoAllCallBack;
        fullPlayer.mHadPlay = mHadPlay;
        fullPlayer.mRotate = mRotate;
        fullPlayer.mPauseBeforePrepared = mPauseBeforePrepared;
        fullPlayer.mTitleTextView.setText(mTitle);
        fullPlayer.mTextureView.setRotation(mTextureView.getRotation());
        fullPlayer.mTextureView.requestLayout();
        handOverMedia(fullPlayer);
        fullPlayer.setState(mCurrentState);
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        content.addView(fullPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullPlayer = fullPlayer;
        fullPlayer.startDismissControlViewTimer();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, fullPlayer);
        }
        return fullPlayer;
    }

    /** On the full-window copy: gives the media back to the inline player and goes away. */
    public void backFromFull() {
        if (mOrigin != null) {
            mOrigin.resolveNormalVideoShow(this, (ViewGroup) getParent(), this);
        }
    }

    /**
     * Takes the media and state back from the full-window copy gsyVideoPlayer, removes oldF from
     * vp and shows the bars again.
     */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.handOverMedia(this);
            mHadPlay = gsyVideoPlayer.mHadPlay;
            mPauseBeforePrepared = gsyVideoPlayer.mPauseBeforePrepared;
            mTextureView.setRotation(gsyVideoPlayer.mTextureView.getRotation());
            mTextureView.requestLayout();
            setState(gsyVideoPlayer.mCurrentState);
            gsyVideoPlayer.mOrigin = null;
        }
        if (vp != null && oldF != null) {
            vp.removeView(oldF);
        }
        Activity activity = activityOf(getContext());
        if (activity != null && mHidStatusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity != null && mHidActionBar && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        mHidStatusBar = false;
        mHidActionBar = false;
        mFullPlayer = null;
        startDismissControlViewTimer();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    /**
     * Follows the activity's orientation: landscape shows the full-window copy, portrait leaves it.
     * orientationUtils is taken for the caller's signature; this stand-in has no sensor rotation for
     * it to switch back on.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (mFullPlayer != null) {
            mFullPlayer.backFromFull();
        }
    }
}
