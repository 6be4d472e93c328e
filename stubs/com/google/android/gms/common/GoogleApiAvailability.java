package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' GoogleApiAvailability: the Play services app is absent here,
 * and the stand-ins do its part, so it answers as installed, up-to-date Play services would.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * The Play services version the app declares in its manifest meta-data, -1 if it declares none.
     */
    public int getClientVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return -1;
            return info.metaData.getInt("com.google.android.gms.version", -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
