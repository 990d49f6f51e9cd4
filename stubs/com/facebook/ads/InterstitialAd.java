// Stand-in for Audience Network's InterstitialAd (an ad service: a plain stand-in that reaches no
// network): loading reports it loaded; showing opens a full-screen Dialog with the text "Ad" and
// a close button, reporting the ad shown and seen, clicked (a tap on the text) and closed.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Sets the listener.
     */
    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads the ad.
     */
    public void loadAd() {
        Log.i("InterstitialAd", "load " + placementId);
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    /**
     * Releases the ad, closing it if it is showing; no callback follows.
     */
    public void destroy() {
        adListener = null;
        loaded = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Whether a loaded ad waits to be shown.
     */
    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad once.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog shown = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog = shown;
        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.DKGRAY);
        final TextView text = new TextView(context);
        text.setText("Ad");
        text.setTextSize(32);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(InterstitialAd.this);
                }
            }
        });
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        shown.setContentView(root);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        shown.show();
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            adListener.onLoggingImpression(this);
        }
    }
}
