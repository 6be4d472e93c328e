package com.teltatix.sdk.model;

/**
 * A named timestamp with the geofence transition that GeofenceDao keeps.
 */
public class NamedMeasurement extends NamedTimestamp {
    private int transition;

    public int getTransition() {
        return transition;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }
}
