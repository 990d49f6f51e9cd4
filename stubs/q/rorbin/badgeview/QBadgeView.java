// Stand-in for q.rorbin badgeview's QBadgeView (not served): a plain view added over the target
// that draws the number in a red circle near the target's top end corner and hides at 0. With a
// drag state listener set, a tap on the badge clears it and reports state 5.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private float offsetX;
    private float offsetY;
    private int number;
    private View targetView;
    private OnDragStateChangedListener dragStateListener;

    public QBadgeView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        offsetX = 1 * density;
        offsetY = 1 * density;
        setVisibility(GONE);
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        float scale = isDpValue ? getResources().getDisplayMetrics().density : 1f;
        this.offsetX = offsetX * scale;
        this.offsetY = offsetY * scale;
        invalidate();
        return this;
    }

    /** Lays this view over the target, which is a ViewGroup (a bottom navigation item). */
    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.targetView = targetView;
        if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        number = badgeNumber;
        String text = badgeText();
        setContentDescription(text);
        setVisibility(text == null ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) {
        dragStateListener = listener;
        return this;
    }

    /** The text drawn: null at 0 (hidden), "99+" above 99. */
    private String badgeText() {
        if (number <= 0) {
            return null;
        }
        return number > 99 ? "99+" : String.valueOf(number);
    }

    private void updateBadgeRect(String text) {
        float height = textPaint.getTextSize() * 1.6f;
        float width = Math.max(height, textPaint.measureText(text) + height / 2);
        float right = getWidth() - offsetX;
        float top = offsetY;
        badgeRect.set(right - width, top, right, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = badgeText();
        if (text == null) {
            return;
        }
        updateBadgeRect(text);
        float radius = badgeRect.height() / 2;
        canvas.drawRoundRect(badgeRect, radius, radius, circlePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }

    /** Only a touch on the badge itself is taken, and only when a drag state listener is set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String text = badgeText();
        if (dragStateListener == null || text == null) {
            return false;
        }
        updateBadgeRect(text);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return badgeRect.contains(event.getX(), event.getY());
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && badgeRect.contains(event.getX(), event.getY())) {
            setBadgeNumber(0);
            dragStateListener.onDragStateChanged(OnDragStateChangedListener.STATE_SUCCEED, this, targetView);
        }
        return true;
    }
}
