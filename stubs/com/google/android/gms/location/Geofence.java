package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' Geofence (the Play services host is absent here): an area
 * the app watches, known by its request id.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;

    String getRequestId();
}
