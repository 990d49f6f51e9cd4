/*
 * Shows the privacy policy in a WebView built in code and placed into the layout, loading the URL
 * read from remote config under "privacy_policy_url", with JavaScript on and loading stopped on
 * any SSL error; the WebView is detached and destroyed when the activity ends.
 */
package com.dalmetor.downloader.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.downloaderplay.R;

public class PrivacyPolicyActivity extends BaseSettingActivity {
    private WebView webView;
    private RelativeLayout webViewLayout;
    private boolean sslAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        initViews();
    }

    private void initViews() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            sslAllowed = true;
        } else {
            sslAllowed = false;
        }
        webViewLayout = findViewById(R.id.myWebView_layout);

        // Created in code rather than from the layout, so onDestroy can detach it from its parent
        // and destroy it.
        webView = new WebView(this);
        webViewLayout.addView(webView);
        configureWebView();
        webView.loadUrl(RemoteConfigHelper.getString("privacy_policy_url"));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Detached from the layout before destroy, and both happen before super.onDestroy.
        webViewLayout.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    // Configure the webview settings
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时不继续加载
                handler.cancel();
            }
        });
    }

    @Override
    public String getPageName() {
        return PrivacyPolicyActivity.class.getSimpleName();
    }
}
