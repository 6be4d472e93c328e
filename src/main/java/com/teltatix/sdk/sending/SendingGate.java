/*
 * Acknowledges an opt-out with the server. It returns true only when ServerProbe succeeds and the
 * acknowledgement flag commits. Any exception is logged and gives false, which makes
 * SendingJobService retry.
 */
package com.teltatix.sdk.sending;

import android.content.Context;

import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.ExceptionLogger;

public class SendingGate {

    public static boolean handleOptOut(Context context) {
        boolean serverReachable = false;
        try {
            ServerProbe serverProbe = new ServerProbe(context);
            serverReachable = serverProbe.isServerReachable();

            // ServerProbe returns true without sending any request when there is no advertising
            // id, so the flag is set in that case too.
            if (serverReachable) {
                serverReachable = InternalPrefs.setOptOutAcknowledged(context, true);
            }
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
            serverReachable = false;
        }

        return serverReachable;
    }
}
