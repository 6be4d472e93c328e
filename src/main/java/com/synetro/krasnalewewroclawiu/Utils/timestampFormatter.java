/*
 * Formats Unix timestamps given in seconds with SimpleDateFormat, using dd.MM.yyyy HH:mm unless a
 * pattern is passed.
 */
package com.synetro.krasnalewewroclawiu.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper do SimpleDateFormat
 */

public class timestampFormatter {

    public static String format(int timestamp) {
        return format(timestamp, "dd.MM.yyyy HH:mm");
    }

    public static String format(int timestamp, String pattern) {
        // Seconds become milliseconds through a long multiplication, so the int timestamp does not
        // overflow.
        return new SimpleDateFormat(pattern).format(new Date(timestamp*1000L));
    }

}
