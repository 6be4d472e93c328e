/*
 * Static queries about the host app and its process. They cover the version name and
 * ApplicationInfo from PackageManager, whether the system restricts the app in the background,
 * whether the process is in the foreground, and whether a path looks like a system path. Lookup
 * failures are logged and turned into default values instead of exceptions.
 */
package com.teltatix.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfoUtil {

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // An empty string is returned when the package lookup fails, though versionName itself can
        // still be null.
        String version = "";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logException(e);
        }

        return version;
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai;
        try {
            ai = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logException(e);
            // Callers receive null when the lookup fails and must check for it.
            ai = null;
        }

        return ai;
    }

    public static boolean isBackgroundRestricted(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isBackgroundRestricted = false;

        // isBackgroundRestricted exists only from API 28 (P), so older versions and a missing
        // service report false.
        if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isBackgroundRestricted = am.isBackgroundRestricted();
        }

        return isBackgroundRestricted;
    }

    public static boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object for the calling process without needing an
        // ActivityManager instance.
        ActivityManager.getMyMemoryState(myProcess);

        // Only IMPORTANCE_FOREGROUND counts, so foreground-service or visible importance returns
        // false.
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isSystemPath(String installerPath) {
        // This is a plain substring test anywhere in the path; for example, "/system/app/x.apk"
        // matches, and a null path throws NullPointerException.
        return installerPath.contains("system/");
    }
}
