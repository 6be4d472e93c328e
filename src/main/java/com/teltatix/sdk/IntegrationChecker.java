package com.teltatix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.teltatix.sdk.data.DataCollectingService;
import com.teltatix.sdk.net.ApiClient;
import com.teltatix.sdk.net.HttpResponse;
import com.teltatix.sdk.reporting.ReportBuilder;
import com.teltatix.sdk.reporting.SendingService;
import com.teltatix.sdk.scheduling.ScheduledTaskReceiver;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The purpose of the class is to check proper configuration of developers application
 */
public class IntegrationChecker {

    /**
     * Missing entries here are logged as errors. The Wi-Fi and location checks only warn.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WAKE_LOCK"
    };
    private static final String[] STORAGE_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private static final String[] WIFI_STATE_PERMISSIONS = {
            "android.permission.ACCESS_WIFI_STATE"
    };
    private static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Names come from getName(), so the manifest must declare these fully qualified class names.
     */
    private static final String[] SERVICE_NAMES = {
            SendingService.class.getName(),
            DataCollectingService.class.getName()
    };
    private static final String[] RECEIVER_NAMES = {
            SystemEventsReceiver.class.getName(),
            ScheduledTaskReceiver.class.getName()
    };

    private PackageManager packageManager;
    private Context appContext;


    /**
     * Creates new integration checker
     */
    public IntegrationChecker(Context context) {
        this.appContext = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Checks whether all required elements of integration are implemented properly
     */
    public void verifyIntegration() throws PackageManager.NameNotFoundException {

        // Throws NameNotFoundException if the package cannot be resolved, before any check runs.
        PackageInfo packageInfo = getPackageInfo();

        // Without GET_META_DATA, metaData is null, and the Play Services entry would always be
        // reported as missing.
        final int flags = PackageManager.GET_META_DATA;
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), flags);

        // The boolean results are not combined. Verification reports only through the log, and the
        // storage check is not run here.
        checkPermissions(packageInfo);
        checkNetworkPermissions(packageInfo, true);
        checkGeofencingPermissions(packageInfo, true);
        checkServices(packageInfo);
        checkReceivers(packageInfo);
        checkGooglePlayServices(applicationInfo);

        // Returns immediately. The server result is logged later from a background thread.
        testServerConnection();
    }

    public PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        // Without these flags, requestedPermissions, services and receivers are null, and every
        // check would report all entries missing.
        return packageManager.getPackageInfo(
                appContext.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
        );
    }

    protected boolean checkServices(PackageInfo packageInfo) throws PackageManager.NameNotFoundException {

        // A null PackageInfo yields an empty list, so every required service is reported missing.
        List<String> packageNames = (packageInfo != null) ?
                extractNames(packageInfo.services) : new ArrayList<String>();

        boolean result = true;
        for (String service : SERVICE_NAMES) {
            if (!packageNames.contains(service)) {
                Log.e("KoalaSDK/Integration", "Service " + service + " has to be declared in AndroidManifest.xml");
                result = false;
            } else {
                Log.i("KoalaSDK/Integration", "Service " + service + " ...ok");
            }
        }
        return result;
    }

    /**
     * Checks whether developers application has all required permissions
     */
    protected boolean checkPermissions(PackageInfo packageInfo) throws PackageManager.NameNotFoundException {

        List<String> packagePermissions = (packageInfo != null && packageInfo.requestedPermissions != null) ?
                Arrays.asList(packageInfo.requestedPermissions) : new ArrayList<String>();

        boolean result = true;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!packagePermissions.contains(permission)) {
                Log.e("KoalaSDK/Integration", "Permission " + permission + " has to be declared in AndroidManifest.xml");
                result = false;
            } else {
                Log.i("KoalaSDK/Integration", "Permission " + permission + " ...ok");
            }
        }
        return result;
    }


    /**
     * The logging flag lets callers run the check silently and use only the result.
     */
    public boolean checkNetworkPermissions(PackageInfo packageInfo, boolean logging) throws PackageManager.NameNotFoundException {

        List<String> packagePermissions = (packageInfo != null && packageInfo.requestedPermissions != null) ?
                Arrays.asList(packageInfo.requestedPermissions) : new ArrayList<String>();

        boolean result = true;
        for (String permission : WIFI_STATE_PERMISSIONS) {
            if (!packagePermissions.contains(permission)) {
                if (logging) Log.w("KoalaSDK/Integration", "Permission " + permission + " should be declared in AndroidManifest.xml in order to collect network information");
                result = false;
            } else {
                if (logging) Log.i("KoalaSDK/Integration", "Permission " + permission + " ...ok");
            }
        }
        return result;
    }

    public boolean checkGeofencingPermissions(PackageInfo packageInfo, boolean logging) throws PackageManager.NameNotFoundException {

        List<String> packagePermissions = (packageInfo != null && packageInfo.requestedPermissions != null) ?
                Arrays.asList(packageInfo.requestedPermissions) : new ArrayList<String>();

        boolean result = true;
        for (String permission : LOCATION_PERMISSIONS) {
            if (!packagePermissions.contains(permission)) {
                if (logging) Log.w("KoalaSDK/Integration", "Permission " + permission + " should be declared in AndroidManifest.xml in order to handle geofencing");
                result = false;
            } else {
                if (logging) Log.i("KoalaSDK/Integration", "Permission " + permission + " ...ok");
            }
        }
        return result;
    }

    protected boolean checkReceivers(PackageInfo packageInfo) throws PackageManager.NameNotFoundException {

        List<String> packageReceivers = (packageInfo != null) ?
                extractNames(packageInfo.receivers) : new ArrayList<String>();

        boolean result = true;
        for (String receiver : RECEIVER_NAMES) {
            if (!packageReceivers.contains(receiver)) {
                Log.e("KoalaSDK/Integration", "Broadcast Receiver " + receiver + " has to be declared in AndroidManifest.xml");
                result = false;
            } else {
                Log.i("KoalaSDK/Integration", "Broadcast Receiver " + receiver + " ...ok");
            }
        }
        return result;
    }

    /**
     * Never logs. Only the result tells whether the storage permission is declared.
     */
    public boolean checkStoragePermissions(PackageInfo packageInfo) throws PackageManager.NameNotFoundException {
        List<String> packagePermissions = (packageInfo != null && packageInfo.requestedPermissions != null) ?
                Arrays.asList(packageInfo.requestedPermissions) : new ArrayList<String>();

        boolean result = true;
        for (String permission : STORAGE_PERMISSIONS) {
            if (!packagePermissions.contains(permission)) {
                result = false;
            }
        }
        return result;
    }

    protected boolean checkGooglePlayServices(ApplicationInfo applicationInfo) throws PackageManager.NameNotFoundException {

        Bundle metaData = (applicationInfo != null && applicationInfo.metaData != null) ?
                applicationInfo.metaData : new Bundle();

        boolean result = true;

        String key = "com.google.android.gms.version";

        // A missing key is an error, just like a version below 11000000, which the message reports
        // as 11.0.0.
        if (metaData.containsKey(key)) {
            int version = metaData.getInt(key);
            if (version >= 11000000) {
                Log.i("KoalaSDK/Integration", key + " ...ok");
            } else {
                Log.e("KoalaSDK/Integration", key + " is to old. Minimal version of Google Play Services is 11.0.0");
                result = false;
            }
        }
        else {
            Log.e("KoalaSDK/Integration", key + " has to be declared in AndroidManifest.xml ");
            result = false;
        }

        return result;
    }
    /**
     * Checks connection to server
     */
    private void testServerConnection() {

        // Network I/O must not run on the Android main thread, so the test report is sent from a
        // new thread.
        Runnable serverTask = new Runnable() {

            @Override
            public void run() {
                try {

                    Log.i("KoalaSDK/Integration", "Connecting to server...");

                    // Being offline is only logged. The send is still attempted and its outcome
                    // reported below.
                    if (!NetworkUtils.isOnline(appContext)) {
                        Log.e("KoalaSDK/Integration", "Connecting to server ... failed (no internet connection)");
                    }

                    ApiClient apiClient = new ApiClient(appContext);

                    // Sends a real basic report built from the current context.
                    HttpResponse response = apiClient.sendReport(new ReportBuilder(appContext).buildBasicReport());

                    if (response == null) {
                        Log.e("KoalaSDK/Integration", "Connecting to server ...failed");
                    } else if (response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
                        Log.e("KoalaSDK/Integration", "Connecting to server ...failed (" + response.getStatusCode() + " - " + response.getStatusMessage() + ")");
                    } else {
                        Log.i("KoalaSDK/Integration", "Connecting to server ...ok (" + response.getStatusCode() + ")");
                    }
                }
                catch (Exception e) {

                    // Failures are only logged, so nothing propagates out of the thread.
                    ExceptionLogger.logException(e);
                }
            }
        };

        Thread serverThread = new Thread(serverTask);
        serverThread.start();
    }

    /**
     * A null array, which the platform gives when nothing is declared, yields an empty list.
     */
    private List<String> extractNames(PackageItemInfo[] packageItems) {

        List<String> packageNames = new ArrayList<>();

        if (packageItems != null) {
            for (PackageItemInfo packageItem : packageItems) {
                packageNames.add(packageItem.name);
            }
        }

        return packageNames;
    }
}
