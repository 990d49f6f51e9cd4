/*
 * Shows a dialog built from the pop_no_download layout in the dialog style. Its only wired control
 * is the cancel_tv view, which dismisses the dialog.
 */
package com.dalmetor.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmetor.downloaderplay.R;

/**
 * 没有下载项提示框
 */
public class NoDownloadDialog extends Dialog {

    private Context context;
    private TextView cancelView;

    public NoDownloadDialog(Context context) {
        super(context, R.style.dialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_no_download);

        setupCancelButton();
    }

    /**
     * Called from onCreate after setContentView, because cancel_tv is looked up in that layout and
     * would not be found before it is set.
     */
    public void setupCancelButton() {
        cancelView=findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
