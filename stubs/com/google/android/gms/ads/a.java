// Stand-in for AdMob's AdListener (an ad service: a plain stand-in that reaches no network). Every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a {

    /**
     * The ad loaded (onAdLoaded).
     */
    public void a() {
    }

    /**
     * The ad failed to load (onAdFailedToLoad).
     */
    public void a(int errorCode) {
    }

    /**
     * The ad opened over the screen: an interstitial shown, a banner tapped (onAdOpened).
     */
    public void b() {
    }

    /**
     * The ad was clicked (onAdClicked).
     */
    public void c() {
    }

    /**
     * The ad closed (onAdClosed).
     */
    public void d() {
    }
}
