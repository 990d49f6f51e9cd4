/*
 * Wraps the shared FirebaseRemoteConfig instance to read string and long values by key and to
 * fetch fresh values. fetchRemoteConfig applies settings and the in-app defaults from
 * R.xml.defaultconfig, then fetches with a cache expiration in seconds. On success it activates
 * the fetched values and then calls the optional callback. The fetch outcome also switches
 * AdManager on or off.
 */
package com.dalmetor.downloader.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.reflect.TypeToken;
import com.dalmetor.downloaderplay.R;
import com.dalmetor.network.AdManager;
import com.dalmetor.network.util.JsonUtils;

import java.util.List;

public class RemoteConfigHelper {
    private static FirebaseRemoteConfig remoteConfig;
    /**
     * 16 * 60 * 60 = 57 600 seconds; a fetch reuses cached values younger than this instead of
     * asking the server.
     */
    private static long cacheExpiration = 16 * 60 * 60; // 16 hours in seconds.
    private static List<String> blackList;

    static {
        remoteConfig = FirebaseRemoteConfig.getInstance();

    }

    /**
     * The JSON list of hosts in "black_list", parsed once and cached after the first non-empty
     * read. An empty value is looked up again on every call.
     */
    public static List<String> getBlackList() {
        if (blackList == null || blackList.isEmpty()) {
            blackList = JsonUtils.fromJson(getString("black_list"), new TypeToken<List<String>>() {}.getType());
        }
        return blackList;
    }

    public static String getString(final String key) {
        return remoteConfig.getString(key);
    }

    public static long getLong(final String key) {
        return remoteConfig.getLong(key);
    }


    public static void fetchRemoteConfig() {
        try {
            // Delegates with no callback; any Exception thrown while starting the fetch is printed
            // rather than passed to the caller.
            fetchRemoteConfig(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void fetchRemoteConfig(final FetchCallback callback) {

        FirebaseRemoteConfigSettings settings = (new FirebaseRemoteConfigSettings.Builder()).setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(settings);
        remoteConfig.setDefaults(R.xml.defaultconfig);

        if (settings.isDeveloperModeEnabled()) {
            cacheExpiration = 10L;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Ads are enabled only when the fetch succeeded; a failed fetch disables
                        // them.
                        AdManager.setEnabled(task.isSuccessful());
                        if (task.isSuccessful()) {
                            // Fetched values reach getString and getLong only after activation.
                            // Because activation comes first, the callback already sees the new
                            // values.
                            remoteConfig.activateFetched();
                            if (null != callback) {
                                // The callback runs only on success; a failed fetch gives no
                                // callback.
                                callback.onFetchComplete();
                            }
                        }
                    }
                });
    }

    public interface FetchCallback {
        void onFetchComplete();
    }

}
