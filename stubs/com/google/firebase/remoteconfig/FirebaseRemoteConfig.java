/*
 * Unlike the real library, where fetched and activated values win over defaults, getString and the
 * getters built on it read only the defaults map that setDefaultsAsync fills.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: Firebase's servers are absent here, so there is nothing to
 * fetch. The values are the defaults read from the XML resource the app hands to setDefaultsAsync
 * (defaultsMap / entry / key, value).
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /**
     * Nothing is fetched, so the settings change nothing.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = "";
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if (tag.equals("entry")) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) read.put(key, value);
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            source.setException(e);
            return source.getTask();
        }
        defaults.clear();
        defaults.putAll(read);
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Completes successfully with false: there is no server, so nothing new is activated.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(false);
        return source.getTask();
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        // Unlike the real library, which also reads "t" and "y" (in any case) as true, this stub
        // takes only true, 1, yes and on, so "t" or "y" give false.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
