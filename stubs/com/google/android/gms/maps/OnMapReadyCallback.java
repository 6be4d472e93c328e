package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' maps OnMapReadyCallback (the Play services host is absent
 * here): receives the map once MapFragment has it.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
