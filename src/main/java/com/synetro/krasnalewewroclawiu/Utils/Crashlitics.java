package com.synetro.krasnalewewroclawiu.Utils;

import android.util.Log;

/**
 * Breadcrumbs for crash reports. No crash reporter runs here, so they go to the log.
 */
public class Crashlitics {
    public static void crashlitics(String message) {
        Log.i("Crashlitics", message);
    }
}
