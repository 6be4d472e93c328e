/*
 * Handles alarm broadcasts. After initializing the SDK if needed and checking that reporting is
 * on, it lifts any expired scheduling suspension and stamps the alarm time that AlarmScheduler
 * reads to keep its cycle. For request code 111, it starts a Wi-Fi scan when the last scan is
 * older than the configured frequency.
 */
package com.teltatix.sdk.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.teltatix.sdk.TeltaTix;
import com.teltatix.sdk.SdkSettings;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.ErrorStatistics;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.Logger;
import com.teltatix.sdk.util.WakefulBroadcastReceiver;
import com.teltatix.sdk.util.WifiHelper;

/*
 * ScheduledTaskReceiver - alarm manager event receiver
 *
 */

public class ScheduledTaskReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.traceObject(this, "onReceive");

        // A null intent is counted under ALARM_INTENT_NULL and ends handling before any
        // initialization.
        if (intent == null) {
            ErrorStatistics.recordError(context, ErrorStatistics.ErrorCodes.ALARM_INTENT_NULL);
            Logger.error(context, "ScheduledTaskReceiver - Intent is null");
            return;
        }

        if (!TeltaTix.initialized) TeltaTix.initialize(context);

        if (!TeltaTix.isReportingEnabled()) return;

        // This must run before the enabled check, so that a suspension older than a week is lifted
        // on this same alarm.
        SchedulingHelper.checkWeeklyReset(context);

        // Save the alarm time
        InternalPrefs.SchedulingPrefs.setLastAlarmTime(context, SystemClock.elapsedRealtime());

        // The alarm time is saved before this check, so the cycle is kept even while scheduling is
        // disabled. Only request code 111 leads to further work below.
        if (!SchedulingHelper.isSchedulingEnabled(context)) return;

        // alarm fired for data collection
        if (intent.getIntExtra("request_code", 0) == 111) {
            Logger.traceObject(this, "Start DataCollectingService");

            Logger.debug(context, "ScheduledTaskReceiver - Starting data collecting service");

            // Any exception from the scan check is logged and not rethrown, so onReceive still
            // returns normally.
            try {
                long currentTime = System.currentTimeMillis();
                long diff = currentTime - InternalPrefs.CollectionPrefs.getLastWifiScanTime(context);

                if (diff > SdkSettings.getFrequencyStartingWifiScan(context)) {
                    Logger.traceObject(this, "Start DataCollectingService - manual wifi scan");
                    WifiHelper.startWifiScan(context);
                }
            }
            catch (Exception ex) {
                ExceptionLogger.logException(ex);
            }
        }
    }
}
