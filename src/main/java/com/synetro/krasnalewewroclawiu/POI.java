package com.synetro.krasnalewewroclawiu;

import com.google.android.gms.maps.model.LatLng;

/**
 * One dwarf (point of interest).
 */
public class POI {
    public int id;
    public int category;
    public int qr;
    public int points;
    public boolean isNew = false;
    public String name;
    public boolean limited_access;
    public String shortDescription;
    public String longDescription;
    public String url;
    public String url_text;
    public LatLng pos;
    public String alternativeNames;
    public int resId;
    public int resIdSmall;
    /**
     * End of a boss, in seconds since the epoch; 0 when the dwarf has no end.
     */
    public int date_to;
    /**
     * Metres from the user, -1 when unknown.
     */
    public double distance;
}
