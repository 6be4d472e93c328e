package com.synetro.krasnalewewroclawiu.Utils;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Analytics events and remote config values. Analytics is a host service absent here, so events
 * and reports go to the log.
 */
public class Firebase {
    private static final String TAG = "Analytics";

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    /**
     * An event carrying one boolean value.
     */
    public static void report(String name, boolean value) {
        Log.i(TAG, "report " + name + " = " + value);
    }

    public static boolean getConfigBool(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public static long getConfigLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static String getConfigString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
