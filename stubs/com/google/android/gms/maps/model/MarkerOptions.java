package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps MarkerOptions (the Play services host is absent here):
 * what a marker is made with. GoogleMap.addMarker copies the values, so one options object can
 * make several markers.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable = false;

    public MarkerOptions position(LatLng latlng) {
        position = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
