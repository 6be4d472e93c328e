package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent: the Play services host that watches areas
 * is absent here. A geofence transition reaches the app as an intent; whoever plays the host (a
 * run or a test) puts the transition, the triggering request ids, or an error code in it under
 * the EXTRA_ names below.
 */
public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) geofences.add(() -> id);
        }
    }

    /**
     * Null for a null intent.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }
}
