/*
 * Prints exception stack traces in debug mode and otherwise discards them.
 */
package com.teltatix.sdk.util;

import com.teltatix.sdk.TeltaTix;

public class ExceptionLogger {

    public static void logException(Exception ex) {
        if (TeltaTix.DEBUG_MODE) {
            ex.printStackTrace();
        }
    }
}
