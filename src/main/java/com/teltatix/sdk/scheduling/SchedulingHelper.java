/*
 * Manages the scheduling-disabled flag. checkWeeklyReset re-enables scheduling once a week has
 * passed since it was disabled, and isSchedulingEnabled reports the flag, logging and counting
 * every check made while it is off.
 */
package com.teltatix.sdk.scheduling;

import android.content.Context;

import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.ErrorStatistics;
import com.teltatix.sdk.util.Logger;

/*
 * SchedulingHelper - scheduling helper class
 *
 */

public class SchedulingHelper {

    public static void checkWeeklyReset(Context context) {
        if (!InternalPrefs.SchedulingPrefs.isSchedulingEnabled(context)) {
            long currentTime = System.currentTimeMillis();

            long schedulingDisabledTime = InternalPrefs.SchedulingPrefs.getSchedulingDisabledTime(context);

            // one week in milliseconds
            long weekDuration = 604800000L;

            // For example, if scheduling was disabled at time T, the first check at or after T +
            // 604,800,000 ms (7 × 24 × 60 × 60 × 1000) re-enables it.
            long resetSchedulingTime = schedulingDisabledTime + weekDuration;

            if (currentTime >= resetSchedulingTime) {
                InternalPrefs.SchedulingPrefs.enableScheduling(context);
            }
        }
    }

    public static boolean isSchedulingEnabled(Context context) {
        if (InternalPrefs.SchedulingPrefs.isSchedulingEnabled(context)) {
            return true;
        } else {
            Logger.warn(context, "SchedulingHelper - Scheduling is disabled");
            // Every call made while scheduling is disabled adds one to the SCHEDULING_DISABLED
            // count.
            ErrorStatistics.recordError(context, ErrorStatistics.ErrorCodes.SCHEDULING_DISABLED);
            return false;
        }
    }
}
