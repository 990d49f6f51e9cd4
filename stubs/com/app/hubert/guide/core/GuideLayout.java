// Stand-in for NewbieGuide's GuideLayout (not served): a plain full-screen layer that dims the
// screen except the highlighted views, shows the page's layout and removes itself on a tap.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

/**
 * A full-screen layer for one guide page: onDraw fills it with the dim color through an even-odd
 * path, leaving each shown highlight's rectangle clear, offset by this layer's window position;
 * dismiss removes the layer and runs onDismissed only once, which shows the next page.
 */
class GuideLayout extends FrameLayout {

    private final GuidePage page;
    private final Runnable onDismissed;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] location = new int[2];
    private final int[] targetLocation = new int[2];

    GuideLayout(Context context, GuidePage page, Runnable onDismissed) {
        super(context);
        this.page = page;
        this.onDismissed = onDismissed;
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(0xB2000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        if (page.getLayoutResId() != 0) {
            LayoutInflater.from(context).inflate(page.getLayoutResId(), this, true);
        }
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        if (page.isEverywhereCancelable()) {
            setOnClickListener(dismiss);
        }
        for (int id : page.getClickToDismissIds()) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(dismiss);
            }
        }
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            onDismissed.run();
        }
    }

    /** Fills the layer with the dim color, leaving the highlighted views' rectangles clear. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        getLocationInWindow(location);
        for (View target : page.getHighLights()) {
            if (target == null || !target.isShown()) {
                continue;
            }
            target.getLocationInWindow(targetLocation);
            float left = targetLocation[0] - location[0];
            float top = targetLocation[1] - location[1];
            dimPath.addRect(left, top, left + target.getWidth(), top + target.getHeight(), Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
    }
}
