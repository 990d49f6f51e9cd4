// Stand-in for AdMob's AdSize (an ad service: a plain stand-in that reaches no network).
package com.google.android.gms.ads;

public class d {

    /**
     * The standard banner, 320 x 50 dp (BANNER).
     */
    public static final d a = new d(320, 50);

    final int widthDp;
    final int heightDp;

    private d(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
