/*
 * Reads the Google Play advertising ID and records why none was obtained. getAdvertisingId first
 * clears the stored error. It then either returns the ID or stores one reason under
 * PLAY_SERVICES_ERROR through logServiceError, so the store only ever holds a reason from the
 * latest call.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.teltatix.sdk.preferences.MetaDataException;
import com.teltatix.sdk.preferences.MetaDataStore;

import java.io.IOException;

public class GoogleAdvertisingId {

	/**
	 * Null messages are dropped, so an exception without a message leaves no entry. Longer
	 * messages are cut to their first 300 characters before storing.
	 */
	private static void logServiceError(Context context, String error) {

		if (error == null) {
			return;
		}

		try {
			MetaDataStore store = new MetaDataStore(context);
			if (error.length() > 300) {
				error = error.substring(0, 300);
			}
			store.put("PLAY_SERVICES_ERROR", error);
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
				// With limited tracking the ID is never read, and the method returns null with
				// that reason stored.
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

		} catch (IOException e) {
			ExceptionLogger.logException(e);
			logServiceError(context, e.getMessage());

		} catch (GooglePlayServicesNotAvailableException e) {
			logServiceError(context, "GooglePlayServicesNotAvailableException");
			ExceptionLogger.logException(e);

		} catch (GooglePlayServicesRepairableException e) {
			logServiceError(context, "GooglePlayServicesRepairableException - Google Play Services is not installed, up-to-date, or enabled");
			ExceptionLogger.logException(e);

		} catch (Exception e) {
			logServiceError(context, e.getMessage());
			ExceptionLogger.logException(e);
		}

		return id;

	}

	private static void clearErrorLog(Context context) {
		MetaDataStore store = new MetaDataStore(context);
		store.remove("PLAY_SERVICES_ERROR");
	}

}
