// Stand-in for QMUI's QMUIDisplayHelper (not served for the support library): dp to pixel
// conversion.
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    /** Converts dp to pixels with the context's display density. */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
