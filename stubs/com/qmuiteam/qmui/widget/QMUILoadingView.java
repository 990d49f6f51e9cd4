// Stand-in for QMUI's QMUILoadingView (not served for the support library): a plain small
// indeterminate ProgressBar.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class QMUILoadingView extends ProgressBar {

    public QMUILoadingView(Context context) {
        this(context, null);
    }

    public QMUILoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
