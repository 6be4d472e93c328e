package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices: the Play services fused location provider
 * is absent here. Its last location is the newest last-known fix of the platform's enabled
 * location providers.
 */
public class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /**
     * Null when no provider has a fix; SecurityException without a location permission.
     */
    static Location lastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        return newest;
    }
}
