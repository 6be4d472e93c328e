package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps CameraPosition (the Play services host is absent here):
 * where the map's camera looks, its centre and zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
