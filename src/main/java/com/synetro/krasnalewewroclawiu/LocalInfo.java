package com.synetro.krasnalewewroclawiu;

import com.google.android.gms.maps.model.LatLng;

/**
 * Facts about the city the game is played in.
 */
public class LocalInfo {
    /**
     * The market square of Wroclaw.
     */
    public static LatLng getCenter() {
        return new LatLng(51.1100, 17.0320);
    }
}
