// Stand-in for GSYVideoPlayer's OrientationUtils (not served): switches the activity between
// portrait and landscape by click and back to portrait on back. Sensor-driven rotation is not in the
// stand-in (its caller keeps it off), so setEnable has nothing to switch.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private Activity mActivity;
    /** 0 portrait, 1 landscape. */
    private int mIsLand;

    /** videoPlayer is taken for the caller's signature; the clicks only turn the activity. */
    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        mActivity = activity;
    }

    /** Portrait goes to landscape, landscape back to portrait. */
    public void resolveByClick() {
        if (mActivity == null) {
            return;
        }
        if (mIsLand == 0) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mIsLand = 1;
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = 0;
        }
    }

    /** Back to portrait if turned. */
    public void backToProtVideo() {
        if (mActivity != null && mIsLand > 0) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsLand = 0;
        }
    }

    public int getIsLand() {
        return mIsLand;
    }

    public void setEnable(boolean enable) {
    }

    /** Stops acting on the activity. */
    public void releaseListener() {
        mActivity = null;
    }
}
