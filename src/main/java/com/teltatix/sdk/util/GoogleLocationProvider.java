package com.teltatix.sdk.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands the last location known to the fused location provider of Google Play services to the
 * callback, or null when there is none or it cannot be read.
 */
public class GoogleLocationProvider {

    public static void requestLocation(Context context, final LocationHelper.LocationCallback callback) {
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            callback.onLocation(task.isSuccessful() ? task.getResult() : null);
                        }
                    });
        } catch (Exception e) {
            // A SecurityException when the location permission was withdrawn.
            ExceptionLogger.logException(e);
            callback.onLocation(null);
        }
    }
}
