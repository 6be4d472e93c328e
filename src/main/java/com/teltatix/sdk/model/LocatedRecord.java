package com.teltatix.sdk.model;

/**
 * A record that may carry the location where it was measured; storage2.LocationHelper stores it
 * as flat columns.
 */
public interface LocatedRecord {

    LocationFix getLocation();

    void setLocation(LocationFix location);
}
