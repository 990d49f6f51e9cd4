// Stand-in for AdMob's AdListener (an ad service: a plain stand-in that reaches no network). Every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The ad loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * The ad failed to load.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * The ad opened over the screen: an interstitial shown, a banner tapped.
     */
    public void onAdOpened() {
    }

    /**
     * The ad was clicked.
     */
    public void onAdClicked() {
    }

    /**
     * The ad closed.
     */
    public void onAdClosed() {
    }
}
