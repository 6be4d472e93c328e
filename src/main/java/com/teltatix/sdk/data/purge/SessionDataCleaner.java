package com.teltatix.sdk.data.purge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.storage.DatabaseHelper;
import com.teltatix.sdk.storage2.EventDao;
import com.teltatix.sdk.storage2.GeofenceDao;
import com.teltatix.sdk.storage2.WifiInfoDao;
import com.teltatix.sdk.storage2.WifiScanResultDao;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.Logger;

/**
 * Purges the rows measured before the last report was sent: that report carried them.
 */
public class SessionDataCleaner {

    public static void clean(Context context, String reason) {
        long reportTimestamp = InternalPrefs.ReportingPrefs.getReportTimestamp(context);
        if (reportTimestamp == 0) {
            return;
        }

        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int removed = new WifiScanResultDao(db).deleteBefore(reportTimestamp)
                    + new WifiInfoDao(db).deleteBefore(reportTimestamp)
                    + new GeofenceDao(db).deleteBefore(reportTimestamp)
                    + new EventDao(db).deleteBefore(reportTimestamp);
            Logger.debug(context, "SessionDataCleaner - " + reason + ": removed " + removed + " rows");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        } finally {
            helper.close();
        }
    }
}
