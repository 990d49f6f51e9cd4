// Stand-in for Audience Network's InterstitialAdListener (an ad service: a plain stand-in that
// reaches no network).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    /**
     * The ad was shown.
     */
    void onInterstitialDisplayed(Ad ad);

    /**
     * The ad was closed.
     */
    void onInterstitialDismissed(Ad ad);
}
