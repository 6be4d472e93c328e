package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Google Play services' FusedLocationProviderClient (the Play services host is absent
 * here): the last location as a Task; it fails with the SecurityException when the app lacks a
 * location permission, and has a null result when there is no fix.
 */
public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            source.setResult(LocationServices.lastLocation(context));
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
