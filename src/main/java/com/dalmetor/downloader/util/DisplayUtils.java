package com.dalmetor.downloader.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {

    /**
     * Converts dp to whole pixels for the context's display density.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
