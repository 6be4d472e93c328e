/*
 * Reports runtime permission state through Context.checkCallingOrSelfPermission, which counts a
 * permission as granted if either the current IPC caller or this app holds it. The fixed-name
 * checks cover Wi-Fi state, Wi-Fi change, and coarse and fine location. getPermissionStates
 * applies the same check to every permission the app's manifest requests.
 */
package com.teltatix.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Permissions2 {

    /**
     * These are the only two values placed in the map from getPermissionStates, and callers must
     * compare against these exact strings.
     */
    private static String grantedValue = "granted";
    private static String deniedValue = "denied";
    /**
     * Maps each requested permission name to "granted" or "denied", e.g.
     * {android.permission.ACCESS_FINE_LOCATION=granted,
     * android.permission.CHANGE_WIFI_STATE=denied}. If the app's own package can't be found, it
     * returns an empty immutable map instead.
     */
    public static Map<String, String> getPermissionStates(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            String[] permissions = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            Map<String, String> map = new HashMap<String, String>(permissions.length);
            for (String permission : permissions) {
                String value = hasPermission(context, permission) ? grantedValue : deniedValue;
                map.put(permission, value);
            }
            return map;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyMap();
    }

    public static boolean hasWifiStatePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWifiChangePermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCoarseLocationPermission(Context context){
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }
    public static boolean hasFineLocationPermission(Context context){
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

}
