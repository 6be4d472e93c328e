/*
 * Gets the advertising ID from Google services, falling back to Huawei services. A
 * MEDIA_SERVICES_ERROR entry in MetaDataStore records why none was found. Each lookup clears that
 * entry first, so it reflects only the latest call.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.teltatix.sdk.preferences.MetaDataException;
import com.teltatix.sdk.preferences.MetaDataStore;

public class MediaServicesHelper {
    private static void logError(Context context, String message) {
        MetaDataStore metaDataStore = new MetaDataStore(context);

        try {
            // Messages are capped at 300 characters before they are stored.
            if (message.length() > 300) {
                message = message.substring(0, 300);
            }
            metaDataStore.put("MEDIA_SERVICES_ERROR", message);
        } catch (MetaDataException e) {
            e.printStackTrace();
        }
    }

    public static String getAdvertisingId(Context context) {
        clearError(context);

        if (ServiceAvailability.isGoogleServicesUsable(context)) {
            return GoogleAdvertisingId.getAdvertisingId(context);
        } else if (ServiceAvailability.isHuaweiServicesUsable(context)) {
            return HuaweiAdvertisingId.getAdvertisingId(context);
        }

        logError(context, "No media services installed");

        // Null means neither service was usable, and the error entry says so.
        return null;
    }

    private static void clearError(Context context) {
        MetaDataStore metaDataStore = new MetaDataStore(context);
        metaDataStore.remove("MEDIA_SERVICES_ERROR");
    }
}
