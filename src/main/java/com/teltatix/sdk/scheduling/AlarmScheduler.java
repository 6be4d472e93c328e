package com.teltatix.sdk.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.teltatix.sdk.Config;
import com.teltatix.sdk.TeltaTix;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.Logger;

/**
 * Drives the repeating collection alarm, request code 111, which ScheduledTaskReceiver handles.
 */
public class AlarmScheduler extends PendingIntentFactory {

    private long interval;

    private PendingIntent alarmIntent;

    public AlarmScheduler(long intervalInMillis) {
        interval = intervalInMillis;
    }

    /**
     * Any previous alarm is cancelled first, so one instance never leaves two alarms registered.
     */
    public void start(Context context) {
        if (alarmIntent != null) {
            stop(context);
        }

        alarmIntent = createPendingIntent(context, 111);

        if (TeltaTix.DEBUG_MODE) {
            // In debug mode the configured interval is ignored in favour of the debug frequency.
            setAlarm(context, Config.DEBUG_FREQUENCY_COLLECTING.getIntervalMillis());
        }
        else {
            setAlarm(context, interval);
        }
    }

    public void stop(Context context) {
        if (alarmIntent == null) {
            return;
        }

        // Cancels the alarm with AlarmManager and also invalidates the PendingIntent itself.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent);
        alarmIntent.cancel();
        alarmIntent = null;
    }

    private void setAlarm(Context context, long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long lastAlarmTime = InternalPrefs.SchedulingPrefs.getLastAlarmTime(context);
        long now = SystemClock.elapsedRealtime();
        long nextAlarmTime;

        // The condition reduces to lastAlarmTime > now. That happens when the stored value
        // predates a reboot, since elapsedRealtime restarts at boot. Otherwise the old phase is
        // kept: last=1000, interval=600 gives next=1600, even if that is already past.
        if (lastAlarmTime == 0 || lastAlarmTime + interval > now + interval) {
            // trigger new alarm now and cycle
            nextAlarmTime = now;
        } else {
            // keep the cycle of the previous alarm
            nextAlarmTime = lastAlarmTime + interval;
        }

        Logger.traceObject(this, "Last alarm at: " + lastAlarmTime + ", triggering next at: " + nextAlarmTime + ", with interval: " + interval + ", now: " + now);

        // AlarmManager.ELAPSED_REALTIME - Alarm time in SystemClock.elapsedRealtime(). This clock increments when the device is asleep, and does not get adjusted by settings changes
        // AlarmManager.ELAPSED_REALTIME_WAKEUP - like ELAPSED_REALTIME but wakes up the device when it goes off.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                nextAlarmTime, interval, alarmIntent);
    }
}
