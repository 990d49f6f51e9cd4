// Stand-in for Audience Network's AdSize (an ad service: a plain stand-in that reaches no
// network).
package com.facebook.ads;

public class AdSize {

    /**
     * Full width, 50 dp high.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
