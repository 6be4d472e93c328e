package com.teltatix.sdk.util;

import android.content.Context;
import android.location.Location;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.location.LocationServices;

/**
 * Hands the last location known to the fused location provider of Huawei Mobile Services to the
 * callback, or null when there is none or it cannot be read.
 */
public class HuaweiLocationProvider {

    public static void requestLocation(Context context, final LocationHelper.LocationCallback callback) {
        try {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            callback.onLocation(location);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            ExceptionLogger.logException(e);
                            callback.onLocation(null);
                        }
                    });
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            callback.onLocation(null);
        }
    }
}
