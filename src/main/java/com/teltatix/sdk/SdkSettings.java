package com.teltatix.sdk;

import android.content.Context;

import com.teltatix.sdk.preferences.InternalPrefs;
import com.teltatix.sdk.scheduling.ScanInterval;
import com.teltatix.sdk.util.ExceptionLogger;

import java.lang.reflect.Field;

/**
 * Reads SDK settings by name, preferring a value from the remote settings store over the public
 * static field of the same name in Config.
 */
public class SdkSettings {

    /**
     * Declared value type of each setting name. Each constant aliases the one before it, so all
     * frequency and bucket settings share long.class and all flags share boolean.class; changing
     * the first constant of a group changes the whole group.
     */
    public static class SettingTypes {

        public static final Class FREQUENCY_COLLECTING = long.class;
        public static final Class FREQUENCY_COLLECTING_LOLLIPOP = FREQUENCY_COLLECTING;
        public static final Class FREQUENCY_COLLECTING_TRANSFER = FREQUENCY_COLLECTING_LOLLIPOP;
        public static final Class FREQUENCY_COLLECTING_WIFI_SCAN_OREO = FREQUENCY_COLLECTING_TRANSFER;
        public static final Class FREQUENCY_STARTING_WIFI_SCAN = FREQUENCY_COLLECTING_WIFI_SCAN_OREO;
        public static final Class FREQUENCY_REPORTING = FREQUENCY_STARTING_WIFI_SCAN;
        public static final Class FREQUENCY_FORCED_REPORTING = FREQUENCY_REPORTING;
        public static final Class BEST_WIFI_SCAN_BUCKET_MILLIS = FREQUENCY_FORCED_REPORTING;
        public static final Class BEST_CONNECTED_WIFI_BUCKET_MILLIS = BEST_WIFI_SCAN_BUCKET_MILLIS;
        public static final Class EVENTS_BUCKET_MILLIS = BEST_CONNECTED_WIFI_BUCKET_MILLIS;

        public static final Class IS_ANONYMOUS_ENABLED = boolean.class;
        public static final Class USE_PUBLIC_KEY_PINNING = IS_ANONYMOUS_ENABLED;
        public static final Class USE_GOOGLE_MOBILE_SERVICES = USE_PUBLIC_KEY_PINNING;
        public static final Class USE_HUAWEI_MOBILE_SERVICES = USE_GOOGLE_MOBILE_SERVICES;
    }

    /**
     * getField finds only public fields. A null receiver works because the fields are static.
     * Renaming a Config field without renaming its string key makes every getter for it log and
     * fall back.
     */
    private static long readLongField(String settingName) throws NoSuchFieldException, IllegalAccessException {
        Field field = Config.class.getField(settingName);
        final Class fieldType = field.getType();
        if (fieldType == long.class) {
            return field.getLong(null);
        } else if (fieldType == ScanInterval.class) {
            ScanInterval si = (ScanInterval)field.get(null);
            return si.getIntervalMillis();
        }

        // Any other field type is reported as a missing field, so callers handle it through the
        // same catch as an unknown name.
        throw new NoSuchFieldException("Field has unsupported type");
    }

    private static boolean readBooleanField(String settingName) throws NoSuchFieldException, IllegalAccessException {
        Field field = Config.class.getField(settingName);
        Class fieldType = field.getType();
        if (fieldType == boolean.class) {
            return field.getBoolean(null);
        }

        throw new NoSuchFieldException("Field has unsupported type");
    }

    /**
     * A stored remote flag overrides Config. Config is read only when the store has no entry.
     */
    private static boolean readBooleanSetting(Context context, String setting) throws NoSuchFieldException, IllegalAccessException {
        Boolean fromRemote = null;
        if (InternalPrefs.RemoteSettingsPrefs.hasSetting(context, setting)) {
            fromRemote = InternalPrefs.RemoteSettingsPrefs.getSettingBoolean(context, setting);
        }

        if (fromRemote != null) {
            return fromRemote;
        }

        return readBooleanField(setting);
    }

    /**
     * Long.MIN_VALUE marks "no remote value". A remote value equal to Long.MIN_VALUE therefore can
     * never override Config.
     */
    private static long readLongSetting(Context context, String setting) throws NoSuchFieldException, IllegalAccessException {
        long fromRemote = InternalPrefs.RemoteSettingsPrefs.getSettingLong(context, setting);

        if (fromRemote != Long.MIN_VALUE) {
            return fromRemote;
        }

        return readLongField(setting);
    }

    /**
     * Reads the FREQUENCY_COLLECTING_LOLLIPOP key, not FREQUENCY_COLLECTING. The long getters
     * return -1 on any failure, so callers must treat a negative result as unavailable.
     */
    public static long getFrequencyCollecting(Context context) {
        try {
            return readLongSetting(context, "FREQUENCY_COLLECTING_LOLLIPOP");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return -1;
    }

    public static long getFrequencyCollectingTransfer(Context context) {
        try {
            return readLongSetting(context, "FREQUENCY_COLLECTING_TRANSFER");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return -1;
    }

    public static long getFrequencyCollectingWifiScanOreo(Context context) {
        try {
            return readLongSetting(context, "FREQUENCY_COLLECTING_WIFI_SCAN_OREO");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return -1;
    }

    public static long getFrequencyStartingWifiScan(Context context) {
        try {
            return readLongSetting(context, "FREQUENCY_STARTING_WIFI_SCAN");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return -1;
    }

    public static long getFrequencyReporting(Context context) {
        try {
            return readLongSetting(context, "FREQUENCY_REPORTING");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return -1;
    }

    public static long getFrequencyForcedReporting(Context context) {
        long result = -1;
        try {
            result = readLongSetting(context, "FREQUENCY_FORCED_REPORTING");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return result;
    }

    public static long getBestWifiScanBucketMillis(Context context) {
        long result = -1;
        try {
            result = readLongSetting(context, "BEST_WIFI_SCAN_BUCKET_MILLIS");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return result;
    }

    public static long getBestConnectedWifiBucketMillis(Context context) {
        long result = -1;
        try {
            result = readLongSetting(context, "BEST_CONNECTED_WIFI_BUCKET_MILLIS");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return result;
    }

    public static long getEventsBucketMillis(Context context) {
        long result = -1;
        try {
            result = readLongSetting(context, "EVENTS_BUCKET_MILLIS");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }

        return result;
    }

    /**
     * Unlike the other flags, there is no Config fallback. Without a remote entry the value comes
     * from the reporting preferences.
     */
    public static boolean isReportingAnonymousEnabled(Context context) {
        if (InternalPrefs.RemoteSettingsPrefs.hasSetting(context,
                "IS_ANONYMOUS_ENABLED")) {
            return InternalPrefs.RemoteSettingsPrefs.getSettingBoolean(context,
                    "IS_ANONYMOUS_ENABLED");
        }

        return InternalPrefs.ReportingPrefs.isAnonymousEnabled(context);
    }

    /**
     * The boolean getters return false when the lookup fails.
     */
    public static boolean shouldUsePublicKeyPinning(Context context) {
        boolean result = false;
        try {
            result = readBooleanSetting(context, "USE_PUBLIC_KEY_PINNING");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return result;
    }

    /**
     * Written into the remote settings store, so this value takes precedence over Config in
     * shouldUseGoogleMobileServices.
     */
    public static void setUseGoogleMobileServices(Context context, boolean value) {
        InternalPrefs.RemoteSettingsPrefs.putSettingBoolean(context, "USE_GOOGLE_MOBILE_SERVICES", value);
    }

    public static boolean shouldUseGoogleMobileServices(Context context) {
        boolean result = false;
        try {
            result = readBooleanSetting(context, "USE_GOOGLE_MOBILE_SERVICES");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return result;
    }

    public static boolean shouldUseHuaweiMobileServices(Context context) {
        boolean result = false;
        try {
            result = readBooleanSetting(context, "USE_HUAWEI_MOBILE_SERVICES");
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return result;
    }
}
