// Stand-in for Audience Network's AdListener (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

public interface AdListener {

    /**
     * The ad failed.
     */
    void onError(Ad ad, AdError error);

    /**
     * The ad loaded.
     */
    void onAdLoaded(Ad ad);

    /**
     * The ad was clicked.
     */
    void onAdClicked(Ad ad);

    /**
     * The ad was seen.
     */
    void onLoggingImpression(Ad ad);
}
