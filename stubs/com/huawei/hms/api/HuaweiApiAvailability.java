package com.huawei.hms.api;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services' availability check: HMS is not served here and its host,
 * HMS Core, is absent, so it reports HMS as not available.
 */
public class HuaweiApiAvailability {

    // Any status other than 0 means not available to the SDK.
    private static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    /**
     * No HMS Core is installed, so there is no version: 0.
     */
    public static int getServicesVersionCode() {
        return 0;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
