// Stand-in for GSYVideoPlayer's PlayerFactory (not served): records the chosen player manager
// class. The stand-in manager GSYVideoManager always plays through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {

    private static Class<?> sPlayManager;

    public static void setPlayManager(Class<?> playManager) {
        sPlayManager = playManager;
    }
}
