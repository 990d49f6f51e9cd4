// Stand-in for GSYVideoPlayer's GSYVideoShotListener (not served): receives the bitmap of a
// screenshot, or null when none could be taken.
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

public interface GSYVideoShotListener {

    void getBitmap(Bitmap bitmap);
}
