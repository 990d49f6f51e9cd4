/*
 * Shows a rating dialog from the view_rate layout. When the user presses the btnFB button, the
 * star rating chosen so far decides whether AppHelper.openAppInMarket or
 * AppHelper.sendFeedbackEmail is called, and the dialog then closes. The cancel button only
 * dismisses the dialog.
 */
package com.dalmetor.downloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloaderplay.R;

public class RateDialog extends Dialog {

    private RatingBar ratingBar;
    private Button cancelButton, fbButton;
    /**
     * Kept for the AppHelper calls in the btnFB click handler.
     */
    private Context context;

    public RateDialog(Context context) {
        super(context, R.style.dialog);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_rate);
        setupViews();
    }

    /**
     * Runs from onCreate once the layout is set. The rating bar is stored in a field so that the
     * click handler can read its value later.
     */
    public void setupViews() {
        ratingBar=findViewById(R.id.ratingBar);
        cancelButton=findViewById(R.id.btnCancel);
        fbButton=findViewById(R.id.btnFB);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is read when the button is pressed
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ratings strictly above 4 take the first branch: 4.5 or 5 calls
                // openAppInMarket, while 4.0 or anything lower calls sendFeedbackEmail.
                if (ratingBar.getRating()>4) {
                    AppHelper.openAppInMarket(context);
                }else {
                    AppHelper.sendFeedbackEmail(context);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
