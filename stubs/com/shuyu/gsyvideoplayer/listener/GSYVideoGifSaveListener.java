// Stand-in for GSYVideoPlayer's GSYVideoGifSaveListener (not served): GifCreateHelper reports its
// progress and the written file here, from its encoding thread.
package com.shuyu.gsyvideoplayer.listener;

import java.io.File;

public interface GSYVideoGifSaveListener {

    void result(boolean success, File file);

    void process(int current, int total);
}
