// Stand-in for QMUI's QMUIDialog (not served for the support library): a plain Dialog with a
// title, a single or multiple choice list and a row of action buttons.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class QMUIDialog extends Dialog {

    /**
     * Unlike QMUI, whose one-argument QMUIDialog constructor applies the library's own dialog
     * style, this keeps the platform's default dialog theme and only drops the title bar.
     */
    QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the dialog: the title, the content of the subclass, then the actions. */
    public static abstract class DialogBuilder<T extends DialogBuilder<T>> {
        protected final Context context;
        private CharSequence title;
        private final List<QMUIDialogAction> actions = new ArrayList<>();

        DialogBuilder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public T setTitle(int resId) {
            title = context.getString(resId);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            actions.add(new QMUIDialogAction(text, listener));
            return (T) this;
        }

        abstract View createContent(QMUIDialog dialog);

        /**
         * Builds the dialog from plain platform widgets laid out in code with fixed dp sizes,
         * unlike QMUI's create(), which uses the library's layouts and theme attributes, so the
         * look differs.
         */
        public QMUIDialog create() {
            QMUIDialog dialog = new QMUIDialog(context);
            int pad = QMUIDisplayHelper.dp2px(context, 24);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(0, pad, 0, QMUIDisplayHelper.dp2px(context, 8));
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(pad, 0, pad, QMUIDisplayHelper.dp2px(context, 12));
                root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(createContent(dialog));
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            if (!actions.isEmpty()) {
                LinearLayout actionRow = new LinearLayout(context);
                actionRow.setOrientation(LinearLayout.HORIZONTAL);
                actionRow.setGravity(Gravity.END);
                actionRow.setPadding(QMUIDisplayHelper.dp2px(context, 8), 0, QMUIDisplayHelper.dp2px(context, 8), 0);
                for (int i = 0; i < actions.size(); i++) {
                    actionRow.addView(actions.get(i).buildButton(context, dialog, i));
                }
                root.addView(actionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(root);
            return dialog;
        }

        public QMUIDialog show() {
            QMUIDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /** One item can be checked; a click checks it and calls the items listener with its index. */
    public static class CheckableDialogBuilder extends DialogBuilder<CheckableDialogBuilder> {
        private int checkedIndex = -1;
        private CharSequence[] items = new CharSequence[0];
        private DialogInterface.OnClickListener itemsListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int index) {
            checkedIndex = index;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        @Override
        View createContent(final QMUIDialog dialog) {
            RadioGroup group = new RadioGroup(context);
            group.setOrientation(RadioGroup.VERTICAL);
            group.setPadding(QMUIDisplayHelper.dp2px(context, 16), 0, QMUIDisplayHelper.dp2px(context, 16), 0);
            for (int i = 0; i < items.length; i++) {
                final int index = i;
                RadioButton button = new RadioButton(context);
                button.setText(items[i]);
                button.setMinHeight(QMUIDisplayHelper.dp2px(context, 48));
                group.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                if (i == checkedIndex) {
                    button.setChecked(true);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkedIndex = index;
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, index);
                        }
                    }
                });
            }
            return group;
        }
    }

    /** Any items can be checked; getCheckedItemIndexes gives the checked ones in order. */
    public static class MultiCheckableDialogBuilder extends DialogBuilder<MultiCheckableDialogBuilder> {
        private final TreeSet<Integer> checked = new TreeSet<>();
        private CharSequence[] items = new CharSequence[0];
        private DialogInterface.OnClickListener itemsListener;

        public MultiCheckableDialogBuilder(Context context) {
            super(context);
        }

        public MultiCheckableDialogBuilder setCheckedItems(int[] indexes) {
            checked.clear();
            for (int index : indexes) {
                checked.add(index);
            }
            return this;
        }

        public MultiCheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public int[] getCheckedItemIndexes() {
            int[] result = new int[checked.size()];
            int i = 0;
            for (int index : checked) {
                result[i++] = index;
            }
            return result;
        }

        @Override
        View createContent(final QMUIDialog dialog) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setPadding(QMUIDisplayHelper.dp2px(context, 16), 0, QMUIDisplayHelper.dp2px(context, 16), 0);
            for (int i = 0; i < items.length; i++) {
                final int index = i;
                CheckBox box = new CheckBox(context);
                box.setText(items[i]);
                box.setMinHeight(QMUIDisplayHelper.dp2px(context, 48));
                box.setChecked(checked.contains(i));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checked.add(index);
                        } else {
                            checked.remove(index);
                        }
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, index);
                        }
                    }
                });
                list.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return list;
        }
    }
}
