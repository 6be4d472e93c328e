/*
 * Stores the SDK's internal state in one private SharedPreferences file, with static accessors
 * grouped by concern into nested classes for reporting, collection, geofencing, remote settings,
 * scheduling and API settings. Every accessor reopens the file through getPrefs, so nothing is
 * cached between calls. Some writes use commit, which blocks and returns whether the write reached
 * disk. Others use apply, which updates memory at once and writes to disk in the background.
 * Callers that act on the outcome of a write, such as SendingGate with setOptOutAcknowledged,
 * depend on commit.
 */
package com.teltatix.sdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltatix.sdk.scheduling.ScanInterval;
import com.teltatix.sdk.util.ExceptionLogger;

import java.util.Map;

public class InternalPrefs {

    private static final String INTERNAL_SETTINGS_NAME = "com.teltatix.internal";

    /**
     * Writes the flag and, on the first enable only, the enabling time, as one batch. The stored
     * time is read before the edit is applied, so 0 means no earlier enable was recorded.
     * Disabling never clears it, so enabling again later keeps the original time.
     */
    public static void setEnabled(Context context, boolean isEnabled) {
        SharedPreferences.Editor editor = InternalPrefs.getPrefs(context).edit();
        editor.putBoolean("isEnabled", isEnabled);
        long firstEnablingTime = getFirstEnablingTime(context);
        if(isEnabled && firstEnablingTime == 0) {
            editor.putLong("firstEnablingTime", System.currentTimeMillis());
        }

        editor.apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(InternalPrefs.INTERNAL_SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return InternalPrefs.getPrefs(context).getBoolean("isEnabled", false);
    }

    /**
     * Defaults to true when nothing is stored, so only an explicit false marks an opt-out as still
     * pending.
     */
    public static boolean isOptOutAcknowledged(Context context) {
        return InternalPrefs.getPrefs(context).getBoolean("optOutAcknowledged", true);
    }

    /**
     * Returns the result of commit, which SendingGate passes on as its own success flag, so a
     * failed disk write counts as an unacknowledged opt-out.
     */
    public static boolean setOptOutAcknowledged(Context context, boolean isAcknowledged) {
        return InternalPrefs.getPrefs(context)
                .edit()
                .putBoolean("optOutAcknowledged", isAcknowledged)
                .commit();
    }

    public static long getFirstEnablingTime(Context context) {
        return InternalPrefs.getPrefs(context).getLong("firstEnablingTime", 0);
    }

    /**
     * Reporting state: the last report and attempt times, and a backoff interval that
     * advanceBackoff steps through.
     */
    public static class ReportingPrefs {
        public static void setAnonymousEnabled(Context context, boolean anonymousEnabled) {
            InternalPrefs.getPrefs(context).edit().putBoolean("isAnonymousEnabled", anonymousEnabled).commit();
        }

        public static long getReportTimestamp(Context context) {
            return InternalPrefs.getPrefs(context).getLong("reportTimestamp", 0);
        }

        public static long getReportingBackoff(Context context) {
            return InternalPrefs.getPrefs(context).getLong("reportingBackoff", 0);
        }

        public static void setLastReportAttempt(Context context, long lastReportAttempt) {
            InternalPrefs.getPrefs(context).edit().putLong("lastReportAttempt", lastReportAttempt).commit();
        }

        public static long getLastReportAttempt(Context context) {
            return InternalPrefs.getPrefs(context).getLong("lastReportAttempt", 0);
        }

        public static void setReportTimestamp(Context context, long reportTimestamp) {
            InternalPrefs.getPrefs(context).edit().putLong("reportTimestamp", reportTimestamp).commit();
        }

        public static boolean isAnonymousEnabled(Context context) {
            return InternalPrefs.getPrefs(context).getBoolean("isAnonymousEnabled", true);
        }

        public static void resetReportingBackoff(Context context) {
            setReportingBackoff(context, 0);
        }

        /**
         * Steps the stored backoff through a fixed cycle by exact equality: 0 becomes the
         * FIVE_MINUTES interval, that becomes FIFTEEN_MINUTES, that becomes HOUR, and HOUR or any
         * unrecognised value returns to 0. Four calls starting from 0 give FIVE_MINUTES,
         * FIFTEEN_MINUTES, HOUR, then 0. Each step reads the value and then makes a separate
         * commit, so two callers running at once can repeat or skip a step.
         */
        public static void advanceBackoff(Context context) {
            long backOff = getReportingBackoff(context);
            if (backOff == 0) {
                setReportingBackoff(context, ScanInterval.FIVE_MINUTES.getIntervalMillis());
            } else if (backOff == ScanInterval.FIVE_MINUTES.getIntervalMillis()) {
                setReportingBackoff(context, ScanInterval.FIFTEEN_MINUTES.getIntervalMillis());
            } else if (backOff == ScanInterval.FIFTEEN_MINUTES.getIntervalMillis()) {
                setReportingBackoff(context, ScanInterval.HOUR.getIntervalMillis());
            } else {
                resetReportingBackoff(context);
            }
        }

        /**
         * Private, so the only values written are 0 and the three ScanInterval lengths that
         * advanceBackoff chooses.
         */
        private static void setReportingBackoff(Context context, long reportingBackoff) {
            InternalPrefs.getPrefs(context).edit().putLong("reportingBackoff", reportingBackoff).commit();
        }
    }

    public static class CollectionPrefs {
        public static void setCollectingInstalledApps(Context context, boolean isCollecting) {
            InternalPrefs.getPrefs(context).edit().putBoolean("collectingInstalledApps", isCollecting).commit();
        }

        public static void setLastWifiScanTime(Context context, long time) {
            InternalPrefs.getPrefs(context).edit().putLong("lastWifiScanResultsCollectingTime", time).commit();
        }

        public static long getLastWifiScanTime(Context context) {
            return InternalPrefs.getPrefs(context).getLong("lastWifiScanResultsCollectingTime", 0);
        }
    }

    public static class GeofencingPrefs {
        public static void setGeofencingEnabled(Context context, boolean isEnabled) {
            InternalPrefs.getPrefs(context).edit().putBoolean("geofencingEnabled", isEnabled).commit();
        }

        public static boolean isGeofencingEnabled(Context context) {
            return InternalPrefs.getPrefs(context).getBoolean("geofencingEnabled", false);
        }
    }

    /**
     * Settings from a key/value map, stored under a "settings." prefix so they cannot clash with
     * the other keys in the same file.
     */
    public static class RemoteSettingsPrefs {
        /**
         * Writes every entry into one editor and applies it once at the end. Each value is stored
         * by its runtime type. Integer, Long, Float, Boolean and String keep their type, while
         * Double is narrowed to float, so 0.1 comes back only close to 0.1. Null values and other
         * types match no branch and are skipped without a log entry. An exception on one entry is
         * logged and the loop moves on to the rest.
         */
        public static void putSettings(
                Context context, Map<String, Object> settings) throws IllegalAccessException
        {
            SharedPreferences.Editor editor = InternalPrefs.getPrefs(context).edit();

            for (Map.Entry<String, Object> setting : settings.entrySet()) {
                try {
                    String key = "settings." + setting.getKey();
                    if (setting.getValue() instanceof Integer) {
                        editor.putInt(key, (int) setting.getValue());
                    } else if (setting.getValue() instanceof Long) {
                        editor.putLong(key, (long) setting.getValue());
                    } else if (setting.getValue() instanceof Double) {
                        editor.putFloat(key, ((Double) setting.getValue()).floatValue());
                    } else if (setting.getValue() instanceof Float) {
                        editor.putFloat(key, (float) setting.getValue());
                    } else if (setting.getValue() instanceof Boolean) {
                        editor.putBoolean(key, (boolean) setting.getValue());
                    } else if (setting.getValue() instanceof String) {
                        editor.putString(key, (String) setting.getValue());
                    }
                } catch (Exception ex) {
                    ExceptionLogger.logException(ex);
                }
            }
            editor.apply();
        }

        public static boolean getSettingBoolean(Context context, String key) {
            return InternalPrefs.getPrefs(context).getBoolean("settings." + key, false);
        }

        /**
         * Returns Long.MIN_VALUE when the key is absent, which sets it apart from a stored 0. A
         * setting that putSettings stored as an Integer must be read with getInt, because
         * SharedPreferences throws ClassCastException when the stored type differs.
         */
        public static long getSettingLong(Context context, String key) {
            return InternalPrefs.getPrefs(context).getLong("settings." + key, Long.MIN_VALUE);
        }

        public static void putSettingBoolean(Context context, String key, boolean value) {
            InternalPrefs.getPrefs(context).edit().putBoolean("settings." + key, value).apply();
        }

        /**
         * Lets callers tell an absent setting from one stored as false, since getSettingBoolean
         * returns false for both.
         */
        public static boolean hasSetting(Context ctx, String key) {
            return InternalPrefs.getPrefs(ctx).contains("settings." + key);
        }
    }

    /**
     * Scheduling state. isSchedulingEnabled defaults to true, so scheduling counts as enabled
     * until a false value is stored.
     */
    public static class SchedulingPrefs {

        public static void resetErrorCount(Context context) {
            InternalPrefs.getPrefs(context).edit().putInt("errorWhileCollectingOccurrence", 0).commit();
        }

        public static void setLastAlarmTime(Context context, long currentTimeMillis) {
            InternalPrefs.getPrefs(context).edit().putLong("lastAlarmRtcTimeMillis", currentTimeMillis).commit();
        }

        public static long getLastAlarmTime(Context context) {
            return InternalPrefs.getPrefs(context).getLong("lastAlarmRtcTimeMillis", 0);
        }

        public static long getSchedulingDisabledTime(Context context) {
            return InternalPrefs.getPrefs(context).getLong("schedulingDisabledTime", 0);
        }

        public static boolean isSchedulingEnabled(Context context) {
            return InternalPrefs.getPrefs(context).getBoolean("isSchedulingEnabled", true);
        }

        public static void setSchedulingDisabledTime(Context context, long time) {
            InternalPrefs.getPrefs(context).edit().putLong("schedulingDisabledTime", time).commit();
        }

        /**
         * Restores scheduling in three separate commits: the enabled flag, then a zero disabled
         * time, then a zero error count. They are not one transaction, so a crash between them can
         * leave scheduling enabled with the old disabled time or error count still stored.
         */
        public static void enableScheduling(Context context) {
            InternalPrefs.getPrefs(context).edit().putBoolean("isSchedulingEnabled", true).commit();
            setSchedulingDisabledTime(context, 0);
            resetErrorCount(context);
        }
    }

    /**
     * API settings. The key and host are written with apply, so a getter called right afterwards
     * already sees the new value in memory, even before it reaches disk.
     */
    public static class ApiPrefs {
        public static void setApiKey(Context context, String key) {
            InternalPrefs.getPrefs(context).edit().putString("apiKey", key).apply();
        }

        public static void setHost(Context context, String host) {
            InternalPrefs.getPrefs(context).edit().putString("host", host).apply();
        }

        public static boolean isFirstReportSent(Context context) {
            return InternalPrefs.getPrefs(context).getBoolean("isFirstReportSent", false);
        }

        public static String getApiKey(Context context) {
            return InternalPrefs.getPrefs(context).getString("apiKey", "");
        }

        public static String getHost(Context context) {
            return InternalPrefs.getPrefs(context).getString("host", "");
        }

        public static void setFirstReportSent(Context context, boolean isFirstSent) {
            InternalPrefs.getPrefs(context).edit().putBoolean("isFirstReportSent", isFirstSent).commit();
        }
    }
}
