/*
 * Lays out children left to right in rows, wrapping to a new row when the next child plus its
 * margins would pass the available width. onMeasure measures the children, then layoutChildren
 * computes each child's rectangle, stores it as that child's tag, and returns the total content
 * width and height. onLayout then places each child at its stored rectangle. onMeasure must
 * therefore run before onLayout, and the children's tags are reserved for these positions.
 */
package com.dalmetor.downloader.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {
    public FlowLayout(final Context context) {
        super(context);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int paddingRight = getPaddingRight();
        // Children are measured first so layoutChildren can read their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The row limit is the spec width minus right padding, and rows start at left padding.
        final Map<String, Integer> map = layoutChildren(widthSpecSize - paddingRight);

        int width = 0;
        int height = 0;
        // In UNSPECIFIED mode the width stays 0, while the height takes that of the rows below.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            //精准的MATCH_PARENT或具体的值时
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            //wrap_content 最大只能为ViewGroup的宽度
            width = map.get("allChildWidth");
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            //精准的MATCH_PARENT或具体的值时
            height = heightSpecSize;
        } else {
            //wrap_content 最大只能为ViewGroup的高度
            height = map.get("allChildHeight");
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        Rect rect;
        for (int i = 0; i < getChildCount(); i++) {
            final View childView = getChildAt(i);
            // The tag holds the Rect from layoutChildren in this view's own coordinates, so l, t,
            // r and b are not needed.
            rect = (Rect) getChildAt(i).getTag();
            childView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Walks the children once, tracking the current row's used width (from left padding), its
     * height and its top. It returns allChildWidth and allChildHeight.
     */
    private Map<String, Integer> layoutChildren(final int flowLayoutWidth) {
        int lineWidths = getPaddingLeft();
        int lineHeights = 0;
        int lineTop = getPaddingTop();
        int childCount = getChildCount();
        // Stays true only if no child wrapped, and decides which width is reported.
        boolean isWrapContent = true;
        Rect rect = null;
        for (int i = 0; i < childCount; ++i) {
            final View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            // Children carry MarginLayoutParams, from XML through generateLayoutParams.
            final MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
            // A child's slot is its measured size plus its margins.
            final int realChildWidth = layoutParams.leftMargin + layoutParams.rightMargin + childWidth;
            final int realChildHeight = layoutParams.topMargin + layoutParams.bottomMargin + childHeight;
            // Example: limit 300, left padding 10, slots 120 wide and 50 high. The first two fit
            // (10+120=130, 130+120=250); the third gives 370 > 300 and starts a new row 50 lower
            // at x 10.
            if (lineWidths + realChildWidth > flowLayoutWidth) {
                // If the first child is too wide to fit, lineHeights is still 0 and it stays at
                // the first row's top.
                lineTop += lineHeights;
                // A wrapped row starts from left padding, as the first row does.
                lineWidths = getPaddingLeft();
                lineHeights = realChildHeight;
                isWrapContent = false;
            }
            // Row height is raised after the wrap check, so a wrapping child counts only toward
            // its new row.
            lineHeights = Math.max(lineHeights, realChildHeight);
            lineWidths += realChildWidth;
            // The slot spans from lineWidths - realChildWidth to lineWidths, and the margins
            // shrink it on each side. For example, slot 130..250 with 5 px margins gives left 135
            // and right 245.
            final int childLeft = lineWidths - realChildWidth + layoutParams.leftMargin;
            final int childTop = lineTop + layoutParams.topMargin;
            final int childRight = lineWidths - layoutParams.rightMargin;
            // The bottom comes from the row top plus this child's own height, so shorter children
            // sit at the top of a taller row.
            final int childBottom = lineTop + realChildHeight - layoutParams.bottomMargin;
            rect = new Rect(childLeft, childTop, childRight, childBottom);
            childView.setTag(rect);
        }
        Map<String, Integer> sizeMap = new HashMap<>();
        // With no wrap, the reported width is where the last slot ends; for example, two 120 slots
        // after padding 10 give 250.
        if (isWrapContent) {
            //wrap_content 最大只能为ViewGroup的宽度，所以allChildWidth去lineWidths ,lineWidths没有超过限定宽度
            sizeMap.put("allChildWidth", lineWidths);
        } else {
            //子View已换行，宽度取限定宽度
            sizeMap.put("allChildWidth", flowLayoutWidth);
        }
        // In the example, this is paddingTop + 50 + 50 + paddingBottom: the last row's top plus
        // its height plus bottom padding.
        sizeMap.put("allChildHeight", lineTop + lineHeights + getPaddingBottom());

        return sizeMap;
    }
}
