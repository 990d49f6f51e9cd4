// Stand-in for Audience Network's AdListener (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

public interface c {

    /**
     * The ad failed (onError).
     */
    void a(a ad, b error);

    /**
     * The ad loaded (onAdLoaded).
     */
    void a(a ad);

    /**
     * The ad was clicked (onAdClicked).
     */
    void b(a ad);

    /**
     * The ad was seen (onLoggingImpression).
     */
    void c(a ad);
}
