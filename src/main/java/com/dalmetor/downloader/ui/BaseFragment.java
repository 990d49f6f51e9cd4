/*
 * Base for the app's fragments: it reports each page's start and end to Umeng analytics as the
 * fragment resumes and pauses, and keeps the host as an AppCompatActivity. It can also fill a
 * container with a banner ad, whose controller is released in onDestroy. Subclasses supply the
 * page name.
 */
package com.dalmetor.downloader.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.dalmetor.network.ad2.AdConfig;
import com.dalmetor.network.ad2.BannerAdController;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;
    /**
     * Holds the controller from the latest loadAd call; onDestroy releases only that one.
     */
    private BannerAdController loader;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Logs only when the fragment becomes hidden; becoming visible just updates the hint.
        if (!isVisibleToUser) {
            Log.e("BaseFragment", "true");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        this.activity = (AppCompatActivity) context;
    }

    protected void loadAd(String position, ViewGroup adonInnerLayout) {
        AdConfig config = new AdConfig.Builder()
                .setContext(activity)
                .setPosition(position)
                .setContainer(adonInnerLayout)
                .build();
        loader = new BannerAdController(config);
        loader.loadAd();
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            loader.release();
        }
        super.onDestroy();
    }

    public boolean interceptBackPress() {
        return false;
    }

    protected abstract String getPageName();
}
