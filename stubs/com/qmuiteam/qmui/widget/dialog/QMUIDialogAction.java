// Stand-in for QMUI's QMUIDialogAction (not served for the support library): a dialog button
// text with its listener.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    private final CharSequence text;
    private final ActionListener listener;

    public QMUIDialogAction(CharSequence text, ActionListener listener) {
        this.text = text;
        this.listener = listener;
    }

    /** A borderless button that calls the listener with the dialog and this action's index. */
    Button buildButton(Context context, final QMUIDialog dialog, final int index) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, index);
                }
            }
        });
        return button;
    }
}
