/*
 * Decides whether Google or Huawei mobile services can be used. A service is usable only when
 * SdkSettings enables it and its availability check passes, and the settings check runs first, so
 * a disabled service is never probed. Each library call catches NoClassDefFoundError, so an app
 * built without that library gets false or -1 instead of a crash.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.teltatix.sdk.SdkSettings;

public class ServiceAvailability {

    public static boolean isGoogleServicesUsable(Context context) {
        return SdkSettings.shouldUseGoogleMobileServices(context) && isGoogleServicesAvailable(context);
    }

    public static boolean isHuaweiServicesUsable(Context context) {
        return SdkSettings.shouldUseHuaweiMobileServices(context) && isHuaweiServicesAvailable(context);
    }

    public static int getGoogleClientVersion(Context context) {
        try {
            return GoogleApiAvailability.getInstance().getClientVersion(context);
        } catch (NoClassDefFoundError ignore) {
            // -1 marks that the Google library classes could not be loaded.
            return -1;
        }
    }

    public static int getHuaweiVersionCode(Context context) {
        try {
            return HuaweiApiAvailability.getServicesVersionCode();
        } catch (NoClassDefFoundError ignore) {
            return -1;
        }
    }

    public static boolean isGoogleServicesAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (NoClassDefFoundError ignore) {
            return false;
        }
    }

    public static boolean isHuaweiServicesAvailable(Context context) {
        try {
            int status = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
            // Only status 0 counts as available; every other code returns false.
            return status == 0;
        } catch (NoClassDefFoundError ignore) {
            return false;
        }
    }
}
