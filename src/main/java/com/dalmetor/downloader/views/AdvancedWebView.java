package com.dalmetor.downloader.views;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The browser's WebView: desktop mode, mixed content and back navigation.
 */
public class AdvancedWebView extends WebView {

    // A desktop Chrome user agent, so sites serve their desktop pages.
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Safari/537.36";

    public AdvancedWebView(Context context) {
        super(context);
    }

    /**
     * Desktop mode sends a desktop user agent, so sites serve their desktop pages. Off, the
     * WebView's default user agent comes back. Takes effect on the next load.
     */
    public void setDesktopMode(boolean enabled) {
        getSettings().setUserAgentString(enabled ? DESKTOP_USER_AGENT : null);
    }

    /**
     * Whether an https page may load http resources (API 21 and up; before that they always may).
     */
    public void setMixedContentAllowed(boolean allowed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Goes back in the page history when it can and returns false, as the press is used up.
     * Returns true when there is nothing to go back to, so the caller handles the press.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }
}
