/*
 * Chooses a location source for one request. Without coarse or fine permission, or with neither
 * service usable, the callback gets null at once on the calling thread. Otherwise Google services
 * are tried first, then Huawei, and the chosen provider takes over delivering the callback.
 */
package com.teltatix.sdk.util;

import android.content.Context;
import android.location.Location;

public class LocationHelper {

    public static void requestLocation(Context context, LocationCallback callback) {
        if (!hasLocationPermission(context)) {
            callback.onLocation(null);
            return;
        }

        if (ServiceAvailability.isGoogleServicesUsable(context)) {
            GoogleLocationProvider.requestLocation(context, callback);
        } else if (ServiceAvailability.isHuaweiServicesUsable(context)) {
            HuaweiLocationProvider.requestLocation(context, callback);
        } else {
            callback.onLocation(null);
        }
    }

    private static boolean hasLocationPermission(Context context) {
        final boolean hasCoarseLocationPermission = Permissions2.hasCoarseLocationPermission(context);
        final boolean hasFineLocationPermission = Permissions2.hasFineLocationPermission(context);

        return hasCoarseLocationPermission || hasFineLocationPermission;
    }

    /**
     * Receives the result of a request, where null means there was no permission or no usable
     * service.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

}
