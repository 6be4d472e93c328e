/*
 * Stores and restores the last map position and zoom in the default shared preferences. It also
 * reads the chosen period code from the separate prefs file that the other helpers use.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Klasa statyczna do zapamiętywania ustawień
 */

public class SettingsManager {

    public static LatLng getLastPos(Context ctx) {

        double x, y;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Coordinates are kept as floats, so a restored position has float precision.
        x = prefs.getFloat("lastX", 0);
        y = prefs.getFloat("lastY", 0);

        // A zero in either coordinate is read as no saved position, so callers get null before
        // setLastPos has ever run.
        if(x == 0 || y == 0)
            return null;
        else
            return new LatLng(x,y);

    }

    public static float getLastZoom(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Falls back to 16 when no zoom was saved.
        return prefs.getFloat("lastZoom", 16f);
    }

    public static void setLastPos(Context ctx, LatLng pos, float zoom) {

        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ctx).edit();

        prefs.putFloat("lastX", (float)pos.latitude);
        prefs.putFloat("lastY", (float)pos.longitude);
        prefs.putFloat("lastZoom", zoom);
        // apply writes in the background, unlike the commit calls in the other helpers here.
        prefs.apply();

    }

    public static String getPeriod(Context context) {
        // Empty when no period was stored; PeriodString.periodCodeToHuman turns that into the
        // all-time text.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("period","");
    }
}
