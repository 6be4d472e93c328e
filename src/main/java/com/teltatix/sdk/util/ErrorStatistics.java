/*
 * Counts SDK error occurrences in MetaDataStore, keyed by the decimal error code, with each value
 * stored as "count;timestamp" or "count;timestamp;message". Each record reads the previous count,
 * increments it and overwrites the entry with the current time. dumpErrorCodes removes the keys
 * for the codes declared in ErrorCodes.
 */
package com.teltatix.sdk.util;

import android.content.Context;

import com.teltatix.sdk.preferences.MetaDataException;
import com.teltatix.sdk.preferences.MetaDataStore;

import java.lang.reflect.Field;

public class ErrorStatistics {
    private static String errorKey(int error) {
        // For example, code 6101 becomes the key "6101".
        return String.format("%d", error);
    }

    public static void recordError(Context context, int error) {
        final MetaDataStore metaDataStore = new MetaDataStore(context);
        String errorKey = errorKey(error);

        int occurrences = 1;

        String storedError = metaDataStore.get(errorKey);
        if (storedError != null) {
            // stored value starts with the occurrence count
            String errorParts[] = storedError.split(";");
            // For example, a stored value of "3;..." gives 4, while a first field that is not an
            // integer makes parseInt throw NumberFormatException.
            occurrences = Integer.parseInt(errorParts[0]) + 1;
        }

        try {
            metaDataStore.put(errorKey, String.format("%d;%d", occurrences, System.currentTimeMillis()));
        } catch (MetaDataException e) {
            ExceptionLogger.logException(e);
        }
    }

    public static void recordErrorWithMessage(Context context, int error, String additionalMsg) {
        final MetaDataStore metaDataStore = new MetaDataStore(context);
        String errorKey = errorKey(error);

        int occurrences = 1;

        String storedError = metaDataStore.get(errorKey);
        if (storedError != null) {
            // stored value starts with the occurrence count
            String errorParts[] = storedError.split(";");
            occurrences = Integer.parseInt(errorParts[0]) + 1;
        }

        // The message is capped at 300 characters, and a null message throws NullPointerException
        // here.
        if (additionalMsg.length() > 300) {
            additionalMsg = additionalMsg.substring(0, 300);
        }

        try {
            // The message goes last so that any semicolons inside it cannot shift the count and
            // timestamp fields.
            metaDataStore.put(errorKey, String.format("%d;%d;%s", occurrences, System.currentTimeMillis(), additionalMsg));
        } catch (MetaDataException e) {
            ExceptionLogger.logException(e);
        }
    }

    public static void dumpErrorCodes(Context context) {
        final MetaDataStore metaDataStore = new MetaDataStore(context);
        // getFields returns the public fields of ErrorCodes, so any public code added there is
        // also cleared here.
        Field[] fields = ErrorCodes.class.getFields();
        String keys[] = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            try {
                int code = fields[i].getInt(null);
                keys[i] = errorKey(code);
            } catch (IllegalAccessException e) {
                // When a field cannot be read, its slot in keys stays null when it reaches
                // removeAll.
                e.printStackTrace();
            }
        }

        metaDataStore.removeAll(keys);
    }

    /**
     * Since dumpErrorCodes reads every public field with getInt, only public int fields belong
     * here.
     */
    public static class ErrorCodes {
        public static final int NO_INTERNET_CONNECTION = 6003;
        public static final int SCHEDULING_DISABLED = 6101;
        public static final int ALARM_INTENT_NULL = 6102;
        public static final int REPORT_NOT_DUE = 6201;
        public static final int REPORT_BACKOFF = 6202;
    }
}
