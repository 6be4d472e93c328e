package com.teltatix.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.teltatix.sdk.data.DataCollectingService;
import com.teltatix.sdk.reporting.ReportGate;
import com.teltatix.sdk.reporting.SendingService;
import com.teltatix.sdk.scheduling.GeofenceJob;
import com.teltatix.sdk.util.DatabaseCleaner;
import com.teltatix.sdk.util.ErrorStatistics;
import com.teltatix.sdk.util.Logger;
import com.teltatix.sdk.util.NetworkUtils;
import com.teltatix.sdk.util.WakefulBroadcastReceiver;

/**
 * Handles boot, power, Wi-Fi scan and geofence broadcasts. Power and scan broadcasts act only
 * below Android O, and geofence transitions only from O (API 26) on.
 */
public class SystemEventsReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Logger.traceObject(this, "onReceive");

        if (intent == null) {
            Logger.warn(context, "SystemEventsReceiver - Intent is null");
            return;
        }

        // The receiver can be the first code to run in the process, for example after boot, so the
        // SDK is initialized before its state is read.
        if (!TeltaTix.initialized) {
            TeltaTix.initialize(context);
        }

        // With reporting disabled, no action is handled. Opt-out runs here only on versions below
        // O.
        if (!TeltaTix.isReportingEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TeltaTix.runOptOut(context);
            }
            return;
        }

        // Boot needs no work beyond the initialization above.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Logger.traceObject(this, "boot completed");
            Logger.debug(context, "SystemEventsReceiver - ACTION_BOOT_COMPLETED");
        }
        else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }

            // The oversized database is cleaned before any send is attempted, even when the device
            // is offline.
            DatabaseCleaner.cleanOversizedDatabase(context);
            if (!NetworkUtils.isOnline(context)) {
                Logger.warn(context, "SystemEventsReceiver - CONNECTIVITY_CHANGE - is offline");
                Logger.traceObject(this, "can't start SendingService - is offline");
                ErrorStatistics.recordError(context, ErrorStatistics.ErrorCodes.NO_INTERNET_CONNECTION);
            }
            else {
                // A non-zero block reason is recorded directly as the error code.
                int blockReason = ReportGate.getBlockReason(context);
                if (blockReason != 0) {
                    Logger.warn(context, "SystemEventsReceiver - report should not be send");
                    Logger.traceObject(this, "can't start SendingService - report should not be send");
                    ErrorStatistics.recordError(context, blockReason);
                }
                else {
                    Logger.debug(context, "SystemEventsReceiver - CONNECTIVITY_CHANGE - is online");
                    Logger.traceObject(this, "Is Online -> Start SendingService");
                    startSendingService(context);
                }
            }
        }
        else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }

            Logger.debug(context, "SystemEventsReceiver - SCAN_RESULTS_AVAILABLE_ACTION");
            startDataCollectingService(context);
        }
        else if ("com.teltatix.sdk.GEOFENCE_TRANSITIONS".equals(intent.getAction())) {
            Logger.debug(context, "SystemEventsReceiver - GEOFENCE_TRANSITIONS");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                handleGeofenceTransition(context, intent);
            }
        }
    }

    private void handleGeofenceTransition(Context context, Intent intent) {
        GeofenceJob gj = new GeofenceJob(intent);
        gj.schedule(context);
    }

    private void startDataCollectingService(Context context) {
        Intent intent = new Intent(context, DataCollectingService.class);
        intent.setAction("com.teltatix.sdk.COLLECTING_WIFI_SCAN_RESULTS_SERVICE_ACTION");
        intent.putExtra("componentName", "SystemEventsReceiver");

        // Both services are started through the same WakefulBroadcastReceiver entry point. The
        // componentName extra tells the service which component started it.
        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }

    private void startSendingService(Context context) {
        Intent intent = new Intent(context, SendingService.class);
        intent.setAction("com.teltatix.sdk.SENDING_SERVICE_ACTION");
        intent.putExtra("componentName", "SystemEventsReceiver");

        WakefulBroadcastReceiver.startWakefulService(context, intent);
    }
}
