// Stand-in for AdMob's AdSize (an ad service: a plain stand-in that reaches no network).
package com.google.android.gms.ads;

public class AdSize {

    /**
     * The standard banner, 320 x 50 dp.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
