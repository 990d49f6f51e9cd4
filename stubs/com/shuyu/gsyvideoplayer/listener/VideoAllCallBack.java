// Stand-in for GSYVideoPlayer's VideoAllCallBack (not served): the player's event callbacks under
// the short names its callers implement. Each gets the source url, then the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /** Preparing started. */
    void a(String url, Object... objects);

    /** Prepared: playback starts (or stays paused if the host paused first). */
    void b(String url, Object... objects);

    /** Start button clicked to play. */
    void c(String url, Object... objects);

    /** Start button clicked after an error: playback is tried again. */
    void d(String url, Object... objects);

    /** Start button clicked to pause. */
    void e(String url, Object... objects);

    /** Start button clicked to pause, in the full-window player. */
    void f(String url, Object... objects);

    /** Start button clicked to resume. */
    void g(String url, Object... objects);

    /** Start button clicked to resume, in the full-window player. */
    void h(String url, Object... objects);

    /** Seek bar moved by the user. */
    void i(String url, Object... objects);

    /** Seek bar moved by the user, in the full-window player. */
    void j(String url, Object... objects);

    /** Playback reached the end. */
    void k(String url, Object... objects);

    /** Full-window player shown. */
    void l(String url, Object... objects);

    /** Full-window player left. */
    void m(String url, Object... objects);

    /** Small-window events: this stand-in has no small window and never calls n or o. */
    void n(String url, Object... objects);

    void o(String url, Object... objects);

    /** Touch gestures (volume, position, brightness): not in this stand-in, p, q and r are never called. */
    void p(String url, Object... objects);

    void q(String url, Object... objects);

    void r(String url, Object... objects);

    /** Preparing or playing failed. */
    void s(String url, Object... objects);

    /** Thumb clicked: playback starts. */
    void t(String url, Object... objects);

    /** Blank area clicked: controls shown or hidden. */
    void u(String url, Object... objects);

    /** Blank area clicked, in the full-window player. */
    void v(String url, Object... objects);
}
