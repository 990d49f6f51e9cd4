// Stand-in for GSYVideoPlayer's VideoAllCallBack (not served): the player's event callbacks. Each
// gets the source url, then the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /** Preparing started. */
    void onStartPrepared(String url, Object... objects);

    /** Prepared: playback starts (or stays paused if the host paused first). */
    void onPrepared(String url, Object... objects);

    /** Start button clicked to play. */
    void onClickStartIcon(String url, Object... objects);

    /** Start button clicked after an error: playback is tried again. */
    void onClickStartError(String url, Object... objects);

    /** Start button clicked to pause. */
    void onClickStop(String url, Object... objects);

    /** Start button clicked to pause, in the full-window player. */
    void onClickStopFullscreen(String url, Object... objects);

    /** Start button clicked to resume. */
    void onClickResume(String url, Object... objects);

    /** Start button clicked to resume, in the full-window player. */
    void onClickResumeFullscreen(String url, Object... objects);

    /** Seek bar moved by the user. */
    void onClickSeekbar(String url, Object... objects);

    /** Seek bar moved by the user, in the full-window player. */
    void onClickSeekbarFullscreen(String url, Object... objects);

    /** Playback reached the end. */
    void onAutoComplete(String url, Object... objects);

    /** Full-window player shown. */
    void onEnterFullscreen(String url, Object... objects);

    /** Full-window player left. */
    void onQuitFullscreen(String url, Object... objects);

    /**
     * Small-window events: this stand-in has no small window and never calls onQuitSmallWidget or
     * onEnterSmallWidget.
     */
    void onQuitSmallWidget(String url, Object... objects);

    void onEnterSmallWidget(String url, Object... objects);

    /**
     * Touch gestures (volume, position, brightness): not in this stand-in, onTouchScreenSeekVolume,
     * onTouchScreenSeekPosition and onTouchScreenSeekLight are never called.
     */
    void onTouchScreenSeekVolume(String url, Object... objects);

    void onTouchScreenSeekPosition(String url, Object... objects);

    void onTouchScreenSeekLight(String url, Object... objects);

    /** Preparing or playing failed. */
    void onPlayError(String url, Object... objects);

    /** Thumb clicked: playback starts. */
    void onClickStartThumb(String url, Object... objects);

    /** Blank area clicked: controls shown or hidden. */
    void onClickBlank(String url, Object... objects);

    /** Blank area clicked, in the full-window player. */
    void onClickBlankFullscreen(String url, Object... objects);
}
