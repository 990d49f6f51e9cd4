// Stand-in for Firebase's FirebaseRemoteConfig (not served): answers from the defaults XML
// resource (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>). There is
// no server: fetch completes successfully at once with nothing fetched, so nothing is activated.
// The resources are read through the application the process runs (ActivityThread), so the app
// needs no call beyond setDefaults.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces the defaults with the entries of the given XML resource.
     */
    public void setDefaults(int xmlResId) {
        final Map<String, String> parsed = new HashMap<>();
        final XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId);
        try {
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults " + xmlResId, e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    /**
     * The value for the key, or "" when there is none.
     */
    public synchronized String getString(String key) {
        final String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * The value for the key as a long, or 0 when there is none or it is not a number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * With no server, the fetch succeeds at once and brings no values.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d(TAG, "fetch (cache expiration " + cacheExpirationSeconds + " s, developer mode "
                + (settings != null && settings.isDeveloperModeEnabled()) + "): no server, nothing fetched");
        return new Task<>(true);
    }

    /**
     * Activates the fetched values; returns whether anything was activated. A fetch brings nothing
     * here, so nothing ever is.
     */
    public boolean activateFetched() {
        return false;
    }
}
