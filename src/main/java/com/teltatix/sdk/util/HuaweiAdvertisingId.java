/*
 * Reads the Huawei Mobile Services advertising ID with the same flow as GoogleAdvertisingId: clear
 * the stored error, fetch the info, then return the ID or store a reason. Reasons go under
 * HUAWEI_SERVICES_ERROR, so they sit alongside the Google key rather than replacing it.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.teltatix.sdk.preferences.MetaDataException;
import com.teltatix.sdk.preferences.MetaDataStore;

public class HuaweiAdvertisingId {

	private static void logServiceError(Context context, String error) {

		if (error == null) {
			return;
		}

		try {
			MetaDataStore store = new MetaDataStore(context);
			if (error.length() > 300) {
				error = error.substring(0, 300);
			}
			store.put("HUAWEI_SERVICES_ERROR", error);
		} catch (MetaDataException e) {
			e.printStackTrace();
		}

	}

	public static String getAdvertisingId(Context context) {

		String id = null;

		try {
			clearErrorLog(context);
			
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

			if (adInfo != null) {
				if (adInfo.isLimitAdTrackingEnabled()) {
					logServiceError(context, "ADID tracking is limited");
				} else {
					id = adInfo.getId();
					if (id == null) {
						logServiceError(context, "getId() returned null");
					}
				}
			} else {
				logServiceError(context, "getAdvertisingIdInfo() returned null");
			}

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			logServiceError(context, e.getMessage());
		}

		return id;

	}

	private static void clearErrorLog(Context context) {
		MetaDataStore store = new MetaDataStore(context);
		store.remove("HUAWEI_SERVICES_ERROR");
	}

}
