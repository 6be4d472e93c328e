/*
 * Wraps WifiManager for saving networks, scanning and reading the current connection, gating each
 * public entry on permissions. saveNetwork needs both Wi-Fi state and Wi-Fi change permission.
 * getScanResults and getConnectionInfo need Wi-Fi state plus coarse or fine location, while
 * startWifiScan needs only Wi-Fi change. Without the needed permissions they return false or null
 * without calling the manager. Every WifiManager is taken from the application context.
 */
package com.teltatix.sdk.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {

    public static boolean saveNetwork(Context context, WifiConfiguration config) {
        Context appContext = context.getApplicationContext();
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        if (hasWifiControlPermissions(context)) {
            return applyNetworkConfig(wifi, config);
        }

        return false;
    }

    public static List<ScanResult> getScanResults(Context context) {
        Context appContext = context.getApplicationContext();
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        if (hasScanPermissions(context)) {
            return fetchScanResults(wifi);
        }

        // Missing permissions return null rather than an empty list, so callers must check for
        // null.
        return null;
    }

    private static boolean hasWifiControlPermissions(Context context) {
        boolean hasWifiStatePermission = Permissions2.hasWifiStatePermission(context);
        boolean hasWifiChangePermission = Permissions2.hasWifiChangePermission(context);

        return hasWifiStatePermission && hasWifiChangePermission;
    }

    private static boolean hasScanPermissions(Context context) {
        boolean hasWifiStatePermission = Permissions2.hasWifiStatePermission(context);
        boolean hasCoarseLocationPermission = Permissions2.hasCoarseLocationPermission(context);
        boolean hasFineLocationPermission = Permissions2.hasFineLocationPermission(context);
        boolean hasLocationPermissions = hasCoarseLocationPermission || hasFineLocationPermission;

        return hasWifiStatePermission && hasLocationPermissions;
    }

    private static boolean hasChangeWifiPermission(Context context) {
        return Permissions2.hasWifiChangePermission(context);
    }

    public static boolean startWifiScan(Context context) {
        Context appContext = context.getApplicationContext();
        WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // Only CHANGE_WIFI_STATE is checked here, unlike the scan-results and connection-info
        // paths.
        if (hasChangeWifiPermission(context)) {
            return startManagerScan(wifi);
        }

        return false;
    }

    private static boolean startManagerScan(WifiManager wifi) {
        try {
            return wifi.startScan();
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
            return false;
        }
    }

    /**
     * Replaces the stored network with the same SSID, or adds a new one. saveConfiguration runs
     * only when the platform returns a non-negative network ID; a negative ID returns false
     * without saving.
     */
    private static boolean applyNetworkConfig(WifiManager wifi, WifiConfiguration config) {
        if (wifi == null) {
            return false;
        }

        if (config == null) {
            return false;
        }

        boolean success = false;

        WifiConfiguration existingConfig = findConfiguredNetwork(wifi, config.SSID);
        int networkId;
        if (existingConfig != null) {
            // The existing ID is copied into the caller's config, so the passed object is
            // modified. updateNetwork uses that ID to pick which entry to replace.
            config.networkId = existingConfig.networkId;
            networkId = wifi.updateNetwork(config);
        } else {
            networkId = wifi.addNetwork(config);
        }

        if (networkId >= 0) {
            success = wifi.saveConfiguration();
        }

        return success;
    }

    private static List<ScanResult> fetchScanResults(WifiManager wifi) {
        return wifi.getScanResults();
    }

    private static WifiConfiguration findConfiguredNetwork(WifiManager wifiManager, String SSID) {
        if (wifiManager == null) {
            return null;
        }

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Exact, case-sensitive match where the first hit wins, so the SSID must be
                // written exactly as the system stores it. For example, "MyNet" in quotes does not
                // match MyNet without them.
                if (config.SSID.equals(SSID)) {
                    return config;
                }
            }
        }

        return null;
    }

    public static WifiInfo getConnectionInfo(Context context) {
        if (hasScanPermissions(context)) {
            Context appContext = context.getApplicationContext();
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            return fetchConnectionInfo(wifi);
        }

        return null;
    }

    private static WifiInfo fetchConnectionInfo(WifiManager wifiManager) {
        if (wifiManager != null) {
            return wifiManager.getConnectionInfo();
        }

        return null;
    }
}
