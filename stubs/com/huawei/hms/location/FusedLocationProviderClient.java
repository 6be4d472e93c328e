package com.huawei.hms.location;

import android.location.Location;

import com.huawei.hmf.tasks.Task;

import java.io.IOException;

/**
 * Stand-in for Huawei's fused location client: HMS is not served here and its host, HMS Core,
 * is absent, so asking for the last location fails as on a device without HMS Core.
 */
public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return new Task<>(null, new IOException("HMS Core is not installed on this device"));
    }
}
