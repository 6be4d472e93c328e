package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps UiSettings (the Play services host is absent here): the
 * map's on-screen controls. The stand-in map draws none, so it only keeps what is switched on.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;
    private boolean zoomControlsEnabled = false;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
