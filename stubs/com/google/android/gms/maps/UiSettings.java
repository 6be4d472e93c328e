package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps UiSettings (the Play services host is absent here): the
 * map's on-screen controls. The stand-in map draws none, so switching them changes nothing.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
