/*
 * Shows the about screen: the app name, the installed version prefixed with "V ", and an
 * underlined policy link that opens PrivacyPolicyActivity. The Up button and the action bar come
 * from BaseSettingActivity, whose onCreate runs before this layout is set.
 */
package com.dalmetor.downloader.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmetor.downloader.util.AppHelper;
import com.dalmetor.downloaderplay.R;

public class AboutUsActivity extends BaseSettingActivity implements View.OnClickListener {

    private TextView appNameView, versionView, policyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initViews();
    }


    /**
     * 初始化头部—应用名及版本，
     */
    private void initViews() {
        appNameView = findViewById(R.id.aboutus_app_name);
        versionView = findViewById(R.id.aboutus_app_version);
        appNameView.setText(R.string.app_name);
        // The version name is read for this app's own package name, so a version name of 2.0 shows
        // as "V 2.0".
        versionView.setText("V " + AppHelper.getVersionName(this, getPackageName()));
        policyView = findViewById(R.id.aboutus_service_policy);
        // Underline is added to the paint flags already set, anti-aliasing included.
        policyView.getPaint().setFlags(policyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Only the policy view is registered with this listener, and onClick still matches on its
        // id before opening the policy screen.
        policyView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.aboutus_service_policy) {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public String getPageName() {
        // Constant page name reported for this screen.
        return "AboutUsActivity";
    }
}
