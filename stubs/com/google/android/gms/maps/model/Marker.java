package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' maps Marker (the Play services host is absent here): a marker
 * on the stand-in GoogleMap. It keeps its position, icon, tag and whether a
 * user may drag it; remove() takes it off the map.
 */
public final class Marker {

    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean draggable;
    private boolean removed = false;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
