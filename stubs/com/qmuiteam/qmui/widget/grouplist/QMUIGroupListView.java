// Stand-in for QMUI's QMUIGroupListView (not served for the support library): a plain vertical
// LinearLayout that holds sections, each an optional title followed by its item rows.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class QMUIGroupListView extends LinearLayout {

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public QMUICommonListItemView createItemView(CharSequence title) {
        QMUICommonListItemView item = new QMUICommonListItemView(getContext());
        item.setText(title);
        return item;
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    public static class Section {
        private final Context context;
        private CharSequence title;
        private final List<QMUICommonListItemView> items = new ArrayList<>();

        Section(Context context) {
            this.context = context;
        }

        public Section setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The listener, when not null, is set as the item's click listener. */
        public Section addItemView(QMUICommonListItemView item, View.OnClickListener listener) {
            if (listener != null) {
                item.setOnClickListener(listener);
            }
            items.add(item);
            return this;
        }

        /** Adds the title (when not empty) and the items, in the order they were added. */
        public void addTo(QMUIGroupListView groupListView) {
            LinearLayout section = new LinearLayout(context);
            section.setOrientation(VERTICAL);
            section.setBackgroundColor(Color.WHITE);
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                titleView.setTextColor(Color.GRAY);
                titleView.setPadding(QMUIDisplayHelper.dp2px(context, 16), QMUIDisplayHelper.dp2px(context, 12),
                        QMUIDisplayHelper.dp2px(context, 16), QMUIDisplayHelper.dp2px(context, 4));
                section.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            for (QMUICommonListItemView item : items) {
                ViewGroup parent = (ViewGroup) item.getParent();
                if (parent != null) {
                    parent.removeView(item);
                }
                section.addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (groupListView.getChildCount() > 0) {
                params.topMargin = QMUIDisplayHelper.dp2px(context, 12);
            }
            groupListView.addView(section, params);
        }
    }
}
