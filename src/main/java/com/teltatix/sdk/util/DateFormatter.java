/*
 * Formats an epoch-millisecond timestamp with the given pattern in the default locale and time
 * zone, using a new formatter on each call.
 */
package com.teltatix.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    public static String formatDate(String format, long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format);

        return dateFormatter.format(date);
    }
}
