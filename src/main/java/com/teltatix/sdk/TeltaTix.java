package com.teltatix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.reporting.SendingService;
import com.teltatix.sdk.scheduling.AlarmScheduler;
import com.teltatix.sdk.scheduling.SendingJob;
import com.teltatix.sdk.scheduling.WifiScanJob;
import com.teltatix.sdk.util.WakefulBroadcastReceiver;

/**
 * Entry point of the SDK. The host app calls initialize once (its Application does) and switches
 * reporting on and off; the SDK's receivers and job services initialize it themselves when they
 * run first in a fresh process.
 */
public class TeltaTix {

    public static boolean initialized = false;

    public static boolean DEBUG_MODE = false;
    public static boolean SHOW_JSON = false;

    private static Context appContext;

    // Kept so that stop cancels the alarm that start set.
    private static AlarmScheduler alarmScheduler;

    /**
     * Keeps the application context and, while reporting is enabled, schedules collecting and
     * reporting again: the alarm below Android O does not survive a reboot.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        initialized = true;

        if (isReportingEnabled()) {
            startScheduling(appContext);
        }
    }

    /**
     * False until the SDK has been initialized.
     */
    public static boolean isReportingEnabled() {
        return appContext != null && InternalPrefs.isEnabled(appContext);
    }

    /**
     * Switching on schedules collecting and reporting. Switching off cancels them and sends an
     * opt-out, retried until the server acknowledges it. Does nothing before initialize.
     */
    public static void setReportingEnabled(boolean enabled) {
        if (appContext == null) {
            return;
        }

        InternalPrefs.setEnabled(appContext, enabled);
        if (enabled) {
            startScheduling(appContext);
        } else {
            stopScheduling(appContext);
            InternalPrefs.setOptOutAcknowledged(appContext, false);
            runOptOut(appContext);
        }
    }

    /**
     * Sends a pending opt-out: from Android O on through the opt-out job, below through
     * SendingService. Nothing happens once the opt-out is acknowledged.
     */
    public static void runOptOut(Context context) {
        if (InternalPrefs.isOptOutAcknowledged(context)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new com.teltatix.sdk.sending.SendingJob().schedule(context);
        } else {
            Intent intent = new Intent(context, SendingService.class);
            intent.setAction("com.teltatix.sdk.SENDING_SERVICE_OPT_OUT_ACTION");
            WakefulBroadcastReceiver.startWakefulService(context, intent);
        }
    }

    private static void startScheduling(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new WifiScanJob(SdkSettings.getFrequencyCollectingWifiScanOreo(context)).schedule(context);
            new SendingJob(SdkSettings.getFrequencyReporting(context)).schedule(context);
        } else {
            // Below O reports are sent when the charger is connected (SystemEventsReceiver).
            if (alarmScheduler == null) {
                alarmScheduler = new AlarmScheduler(SdkSettings.getFrequencyCollecting(context));
            }
            alarmScheduler.start(context);
        }
    }

    private static void stopScheduling(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new WifiScanJob(0).cancel(context);
            new SendingJob(0).cancel(context);
        } else if (alarmScheduler != null) {
            alarmScheduler.stop(context);
        }
    }
}
