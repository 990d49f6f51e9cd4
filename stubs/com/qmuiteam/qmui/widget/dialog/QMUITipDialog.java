// Stand-in for QMUI's QMUITipDialog (not served for the support library): a plain Dialog showing
// a dark box with a loading indicator (for the loading icon type) and the tip text.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUILoadingView;

public class QMUITipDialog extends Dialog {

    QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;

        private final Context context;
        private int iconType = ICON_TYPE_NOTHING;
        private CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            this.tipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(context);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = QMUIDisplayHelper.dp2px(context, 20);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth(QMUIDisplayHelper.dp2px(context, 120));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE0000000);
            background.setCornerRadius(QMUIDisplayHelper.dp2px(context, 12));
            box.setBackground(background);
            if (iconType == ICON_TYPE_LOADING) {
                box.addView(new QMUILoadingView(context), new LinearLayout.LayoutParams(
                        QMUIDisplayHelper.dp2px(context, 32), QMUIDisplayHelper.dp2px(context, 32)));
            }
            if (!TextUtils.isEmpty(tipWord)) {
                TextView tipView = new TextView(context);
                tipView.setText(tipWord);
                tipView.setTextColor(Color.WHITE);
                tipView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (box.getChildCount() > 0) {
                    params.topMargin = QMUIDisplayHelper.dp2px(context, 12);
                }
                box.addView(tipView, params);
            }
            dialog.setContentView(box);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}
