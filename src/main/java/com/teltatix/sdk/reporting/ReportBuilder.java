package com.teltatix.sdk.reporting;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.teltatix.sdk.SdkSettings;
import com.teltatix.sdk.model.LocatedRecord;
import com.teltatix.sdk.model.LocationFix;
import com.teltatix.sdk.model.NamedMeasurement;
import com.teltatix.sdk.model.WifiConnectionInfo;
import com.teltatix.sdk.model.WifiScanResult;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.preferences.MetaDataStore;
import com.teltatix.sdk.storage.DatabaseHelper;
import com.teltatix.sdk.storage2.GeofenceDao;
import com.teltatix.sdk.storage2.WifiInfoDao;
import com.teltatix.sdk.storage2.WifiScanResultDao;
import com.teltatix.sdk.util.AppInfoUtil;
import com.teltatix.sdk.util.MediaServicesHelper;
import com.teltatix.sdk.util.Permissions2;
import com.teltatix.sdk.util.ServiceAvailability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON reports ApiClient sends. Reading the advertising id blocks, so reports are built
 * off the main thread.
 */
public class ReportBuilder {

    private Context context;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    /**
     * The device and the app, without collected data. The advertising id is left out while
     * anonymous reporting is on.
     */
    public JSONObject buildBasicReport() throws JSONException {
        JSONObject report = new JSONObject();
        report.put("created_at", System.currentTimeMillis());
        report.put("package_name", context.getPackageName());
        report.put("app_version", AppInfoUtil.getAppVersionName(context));
        report.put("os_version", Build.VERSION.SDK_INT);
        report.put("manufacturer", Build.MANUFACTURER);
        report.put("model", Build.MODEL);
        report.put("google_services_version", ServiceAvailability.getGoogleClientVersion(context));
        report.put("huawei_services_version", ServiceAvailability.getHuaweiVersionCode(context));
        report.put("background_restricted", AppInfoUtil.isBackgroundRestricted(context));
        report.put("in_foreground", AppInfoUtil.isInForeground());
        report.put("first_enabling_time", InternalPrefs.getFirstEnablingTime(context));
        report.put("first_report", !InternalPrefs.ApiPrefs.isFirstReportSent(context));
        report.put("permissions", new JSONObject(Permissions2.getPermissionStates(context)));
        if (!SdkSettings.isReportingAnonymousEnabled(context)) {
            report.put("advertising_id", MediaServicesHelper.getAdvertisingId(context));
        }
        return report;
    }

    /**
     * The basic report with the stored Wi-Fi scans and connections (the strongest of each network
     * per bucket), the geofence visits, and the error statistics and service errors.
     */
    public JSONObject buildReport() throws JSONException {
        JSONObject report = buildBasicReport();

        JSONArray scans = new JSONArray();
        JSONArray connections = new JSONArray();
        JSONArray visits = new JSONArray();

        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            for (WifiScanResult result : new WifiScanResultDao(db).queryBuckets(SdkSettings.getBestWifiScanBucketMillis(context))) {
                JSONObject scan = new JSONObject();
                scan.put("bssid", result.getBssid());
                scan.put("ssid", result.getSsid());
                scan.put("venue_name", result.getVenueName());
                scan.put("rssi", result.getRssi());
                scan.put("frequency", result.getFrequency());
                scan.put("last_seen_at", result.getTimestamp());
                scan.put("measured_at", result.getScannedAt());
                scans.put(putLocation(scan, result));
            }
            for (WifiConnectionInfo info : new WifiInfoDao(db).queryBuckets(SdkSettings.getBestConnectedWifiBucketMillis(context))) {
                JSONObject connection = new JSONObject();
                connection.put("bssid", info.getBssid());
                connection.put("ssid", info.getSsid());
                connection.put("rssi", info.getRssi());
                connection.put("frequency", info.getFrequency());
                connection.put("state", info.getSupplicantState());
                connection.put("measured_at", info.getTimestamp());
                connections.put(putLocation(connection, info));
            }
            for (NamedMeasurement visit : new GeofenceDao(db).queryAll()) {
                JSONObject geofence = new JSONObject();
                geofence.put("id", visit.getName());
                geofence.put("visited_at", visit.getTimestamp());
                geofence.put("transition", visit.getTransition());
                visits.put(geofence);
            }
        } finally {
            helper.close();
        }

        report.put("wifi_scans", scans);
        report.put("wifi_connections", connections);
        report.put("geofence_visits", visits);
        report.put("metadata", new JSONObject(new MetaDataStore(context).getAll()));
        return report;
    }

    private JSONObject putLocation(JSONObject target, LocatedRecord record) throws JSONException {
        LocationFix location = record.getLocation();
        if (location != null) {
            JSONObject json = new JSONObject();
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("altitude", location.getAltitude());
            json.put("speed", location.getSpeed());
            json.put("time", location.getTime());
            target.put("location", json);
        }
        return target;
    }
}
