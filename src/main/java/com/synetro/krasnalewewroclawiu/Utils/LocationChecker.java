package com.synetro.krasnalewewroclawiu.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.synetro.krasnalewewroclawiu.R;

public class LocationChecker {

    public static boolean isLocationEnabled(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks on the given view to turn location on; the action opens the location settings. The
     * source names the screen in the analytics event.
     */
    public static void showSnackBar(Activity a, String source, int viewId, int duration) {
        Firebase.event("location_off_" + source);
        Snackbar.make(a.findViewById(viewId), R.string.location_disabled, duration)
                .setAction(R.string.location_settings, v -> a.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .show();
    }

    /**
     * The last known fix of the best provider; null when there is none or no permission.
     */
    public static LatLng myPos(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        String provider = lm.getBestProvider(new Criteria(), false);
        if (provider == null) return null;
        try {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) return new LatLng(l.getLatitude(), l.getLongitude());
        } catch (SecurityException ignored) {
        }
        return null;
    }

    /**
     * Metres between two points.
     */
    public static double Distance(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        return results[0];
    }
}
