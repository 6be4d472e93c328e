package com.teltatix.sdk.reporting;

import android.content.Context;

import com.teltatix.sdk.SdkSettings;
import com.teltatix.sdk.data.purge.SessionDataCleaner;
import com.teltatix.sdk.net.ApiClient;
import com.teltatix.sdk.net.HttpResponse;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.util.ErrorStatistics;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Decides when a report goes out and sends it. Only this class writes the report attempt and
 * report times, the backoff, the first-report flag and the remote settings of the answer.
 */
public class ReportGate {

    /**
     * 0 when a report may be sent now. Otherwise the error code of what holds it back: the backoff
     * after a failed attempt, or the reporting interval since the last report.
     */
    public static int getBlockReason(Context context) {
        return getBlockReason(context, SdkSettings.getFrequencyReporting(context));
    }

    private static int getBlockReason(Context context, long interval) {
        long now = System.currentTimeMillis();

        long lastAttempt = InternalPrefs.ReportingPrefs.getLastReportAttempt(context);
        if (now < lastAttempt + InternalPrefs.ReportingPrefs.getReportingBackoff(context)) {
            return ErrorStatistics.ErrorCodes.REPORT_BACKOFF;
        }

        if (now < InternalPrefs.ReportingPrefs.getReportTimestamp(context) + interval) {
            return ErrorStatistics.ErrorCodes.REPORT_NOT_DUE;
        }

        return 0;
    }

    public static boolean isReportDue(Context context) {
        return getBlockReason(context) == 0;
    }

    /**
     * Sends a report when one is due. A forced report waits only for the shorter forced reporting
     * interval, but still for the backoff.
     */
    public static void sendGated(Context context, boolean forced) {
        long interval = forced ? SdkSettings.getFrequencyForcedReporting(context) : SdkSettings.getFrequencyReporting(context);
        int blockReason = getBlockReason(context, interval);
        if (blockReason != 0) {
            Logger.debug(context, "ReportGate - report blocked: " + blockReason);
            return;
        }

        SessionDataCleaner.clean(context, "sending");
        finishReport(context);
    }

    /**
     * Builds the full report from the stored data and sends it. A 2xx answer records the report
     * time, clears the backoff and the reported error statistics and stores the settings of the
     * answer; anything else advances the backoff.
     */
    public static void finishReport(Context context) {
        long now = System.currentTimeMillis();
        InternalPrefs.ReportingPrefs.setLastReportAttempt(context, now);

        HttpResponse response = null;
        try {
            response = new ApiClient(context).sendReport(new ReportBuilder(context).buildReport());
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        if (response == null || response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
            Logger.warn(context, "ReportGate - sending failed");
            InternalPrefs.ReportingPrefs.advanceBackoff(context);
            return;
        }

        Logger.debug(context, "ReportGate - report sent");
        // Rows measured before this time were in the report; SessionDataCleaner purges them.
        InternalPrefs.ReportingPrefs.setReportTimestamp(context, now);
        InternalPrefs.ReportingPrefs.resetReportingBackoff(context);
        InternalPrefs.ApiPrefs.setFirstReportSent(context, true);
        ErrorStatistics.dumpErrorCodes(context);
        storeSettings(context, response.getBody());
    }

    /**
     * The answer may carry {"settings": {name: value}}. org.json reads small numbers as Integer,
     * so numbers of the long settings (SdkSettings.SettingTypes) are stored as Long, the type
     * SdkSettings reads them with.
     */
    private static void storeSettings(Context context, String body) {
        try {
            JSONObject settings = new JSONObject(body).optJSONObject("settings");
            if (settings == null) {
                return;
            }

            Map<String, Object> values = new HashMap<String, Object>();
            Iterator<String> names = settings.keys();
            while (names.hasNext()) {
                String name = names.next();
                Object value = settings.get(name);
                if (value instanceof Number && getSettingType(name) == long.class) {
                    value = ((Number) value).longValue();
                }
                values.put(name, value);
            }
            InternalPrefs.RemoteSettingsPrefs.putSettings(context, values);
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    private static Object getSettingType(String name) {
        try {
            return SdkSettings.SettingTypes.class.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
