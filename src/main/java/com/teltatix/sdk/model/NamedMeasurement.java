package com.teltatix.sdk.model;

/**
 * A named timestamp with a number; GeofenceDao keeps the geofence transition in count.
 */
public class NamedMeasurement extends NamedTimestamp {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
