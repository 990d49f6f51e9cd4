// Stand-in for AdMob's AdView (an ad service: a plain stand-in that reaches no network): loading
// fills it with a grey box with the text "Ad" of the ad size and reports it loaded; tapping the
// box reports the ad opened and clicked.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads the ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "load " + adUnitId + ", test devices " + request.testDevices);
        final float density = getResources().getDisplayMetrics().density;
        final TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClicked();
                }
            }
        });
        removeAllViews();
        addView(box, new LayoutParams((int) (adSize.widthDp * density), (int) (adSize.heightDp * density),
                Gravity.CENTER));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /**
     * Releases the ad.
     */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
