/*
 * An image view that turns down every request to bring part of it on screen.
 * requestRectangleOnScreen returns false without passing the request to its parents, so scrolling
 * containers are never asked to scroll to it.
 */
package com.dalmetor.downloader.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PopupAnchorImageView extends AppCompatImageView {
    public PopupAnchorImageView(final Context context) {
        super(context);
    }

    public PopupAnchorImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupAnchorImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean requestRectangleOnScreen(final Rect rect, final boolean immediate) {
        return false;
    }
}
