/*
 * A dialog in the app's dialog style that shows the YouTube tip layout and closes when its cancel
 * view is tapped.
 */
package com.dalmetor.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmetor.downloaderplay.R;

/**
 * Tip shown on YouTube pages: their videos cannot be downloaded.
 */
public class YoutubeTipDialog extends Dialog {

    private TextView cancelView;

    public YoutubeTipDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_youtube_tip);
        // Looked up only after setContentView, since before it the dialog has no content to
        // search.
        cancelView = findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
