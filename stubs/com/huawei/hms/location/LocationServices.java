package com.huawei.hms.location;

import android.content.Context;

/**
 * Stand-in for Huawei's location services entry point: HMS is not served here and its host,
 * HMS Core, is absent.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
