package com.teltatix.sdk.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.SystemClock;

import com.teltatix.sdk.model.LocationFix;
import com.teltatix.sdk.model.WifiConnectionInfo;
import com.teltatix.sdk.model.WifiScanResult;
import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.storage.DatabaseHelper;
import com.teltatix.sdk.storage2.WifiInfoDao;
import com.teltatix.sdk.storage2.WifiScanResultDao;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.LocationHelper;
import com.teltatix.sdk.util.Logger;
import com.teltatix.sdk.util.WakefulBroadcastReceiver;
import com.teltatix.sdk.util.WifiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Below Android O SystemEventsReceiver starts this service when a Wi-Fi scan has finished. It
 * stores the results on its worker thread and then releases the receiver's wake lock.
 */
public class DataCollectingService extends IntentService {

    private static final String COLLECTING_WIFI_SCAN_RESULTS_SERVICE_ACTION = "com.teltatix.sdk.COLLECTING_WIFI_SCAN_RESULTS_SERVICE_ACTION";

    // How long collecting waits for a location before it stores the rows without one.
    private static final long LOCATION_TIMEOUT = 10 * 1000;

    public DataCollectingService() {
        super("DataCollectingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null && COLLECTING_WIFI_SCAN_RESULTS_SERVICE_ACTION.equals(intent.getAction())) {
                collectWifiScanResults(this);
            } else {
                Logger.error(this, "DataCollectingService - Intent with wrong action");
            }
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Stores the latest Wi-Fi scan results and the connected network, with the location known
     * now. Waits for the location, so it must not run on the main thread.
     */
    public static void collectWifiScanResults(Context context) throws InterruptedException {
        final Location[] location = new Location[1];
        final CountDownLatch located = new CountDownLatch(1);
        LocationHelper.requestLocation(context, new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location result) {
                location[0] = result;
                located.countDown();
            }
        });
        located.await(LOCATION_TIMEOUT, TimeUnit.MILLISECONDS);
        LocationFix fix = (location[0] != null) ? new LocationFix(location[0]) : null;

        long now = System.currentTimeMillis();
        List<WifiScanResult> results = new ArrayList<WifiScanResult>();
        List<ScanResult> scanResults = WifiHelper.getScanResults(context);
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                WifiScanResult result = new WifiScanResult();
                result.setBssid(scanResult.BSSID);
                result.setSsid(scanResult.SSID);
                result.setVenueName(scanResult.venueName != null ? scanResult.venueName.toString() : null);
                result.setRssi(scanResult.level);
                result.setFrequency(scanResult.frequency);
                // ScanResult.timestamp counts microseconds since boot.
                result.setTimestamp(now - (SystemClock.elapsedRealtime() - scanResult.timestamp / 1000));
                result.setScannedAt(now);
                result.setLocation(fix);
                results.add(result);
            }
        }

        WifiInfo wifiInfo = WifiHelper.getConnectionInfo(context);

        DatabaseHelper helper = new DatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            new WifiScanResultDao(db).insertAll(results);

            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                WifiConnectionInfo info = new WifiConnectionInfo();
                info.setBssid(wifiInfo.getBSSID());
                info.setSsid(wifiInfo.getSSID());
                info.setRssi(wifiInfo.getRssi());
                info.setSupplicantState(wifiInfo.getSupplicantState().name());
                info.setTimestamp(now);
                info.setFrequency(wifiInfo.getFrequency());
                info.setLocation(fix);
                new WifiInfoDao(db).insertInfo(info);
            }
        } finally {
            helper.close();
        }

        InternalPrefs.CollectionPrefs.setLastWifiScanTime(context, now);
        Logger.debug(context, "DataCollectingService - stored " + results.size() + " scan results");
    }
}
