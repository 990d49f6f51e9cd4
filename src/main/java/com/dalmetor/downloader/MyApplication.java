/*
 * Keeps the one Application object in a static field for app-wide context lookups; on creation it
 * turns logging on, hands the ad layer a config provider backed by RemoteConfigHelper, sets up
 * FileDownloader and starts a remote config fetch.
 */
package com.dalmetor.downloader;

import android.app.Application;
import android.content.Context;

import com.dalmetor.downloader.firebase.RemoteConfigHelper;
import com.dalmetor.network.AdManager;
import com.dalmetor.network.cache.AdConfigManager;
import com.dalmetor.network.util.Logger;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Sets up the downloader and the ads before any screen starts. AdManager.init comes first because
 * PreferenceCache reads its context.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Works only after onCreate has set instance; called earlier, instance is null and this
        // throws a NullPointerException.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.setEnabled(true);
        AdManager.init(this, new AdConfigManager.ConfigProvider() {
            @Override
            public String getConfig(String scene) {
                // The provider reads the scene's string from RemoteConfigHelper on each call.
                return RemoteConfigHelper.getString(scene);
            }
        });
        FileDownloader.setup(this);
        RemoteConfigHelper.fetchRemoteConfig();
    }
}
