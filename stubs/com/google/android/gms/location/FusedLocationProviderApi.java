package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (the Play services host is absent
 * here): the last location, read through a connected GoogleApiClient.
 */
public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return LocationServices.lastLocation(client.getContext());
    }
}
