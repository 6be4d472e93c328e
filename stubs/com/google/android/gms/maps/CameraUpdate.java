package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' maps CameraUpdate (the Play services host is absent here): a
 * camera move made by CameraUpdateFactory. A null target keeps the centre, a NaN zoom keeps the
 * zoom; bounds are fitted into the map's size less the padding.
 */
public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;
    private static final float MIN_ZOOM = 2;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        bounds = null;
        padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        target = null;
        zoom = Float.NaN;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Width and height are the map's size in pixels; a 256 dp tile shows the whole world at zoom
     * 0 (Web Mercator), and each zoom level doubles it.
     */
    CameraPosition applyTo(CameraPosition from, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : from.target, Float.isNaN(zoom) ? from.zoom : zoom);
        }
        double south = bounds.southwest.latitude, north = bounds.northeast.latitude;
        double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
        double lngFraction = (east - west) / 360;
        double latFraction = (mercator(north) - mercator(south)) / (2 * Math.PI);
        double world = 256 * density;
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / world / lngFraction) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / world / latFraction) / Math.log(2);
        float fitted = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(new LatLng((south + north) / 2, (west + east) / 2), fitted);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
