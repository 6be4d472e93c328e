package com.teltatix.sdk;

import com.teltatix.sdk.scheduling.ScanInterval;

/**
 * Defaults of the SDK settings. SdkSettings reads these fields by name through reflection, so a
 * field must keep its name, stay public static and be a long, a ScanInterval or a boolean; a
 * remote setting of the same name takes precedence. Periodic jobs run at most every 15 minutes.
 */
public class Config {

    /** The report server, used while InternalPrefs.ApiPrefs holds no host. */
    public static final String API_HOST = "https://sdk-server.example";

    /** The collection alarm below Android O. */
    public static final ScanInterval FREQUENCY_COLLECTING_LOLLIPOP = ScanInterval.FIFTEEN_MINUTES;
    /** The collection alarm in debug mode. */
    public static final ScanInterval DEBUG_FREQUENCY_COLLECTING = ScanInterval.FIVE_MINUTES;
    public static final ScanInterval FREQUENCY_COLLECTING_TRANSFER = ScanInterval.HOUR;
    /** The Wi-Fi scan job from Android O on. */
    public static final ScanInterval FREQUENCY_COLLECTING_WIFI_SCAN_OREO = ScanInterval.FIFTEEN_MINUTES;
    /** Least time between two Wi-Fi scans the alarm starts. */
    public static final ScanInterval FREQUENCY_STARTING_WIFI_SCAN = ScanInterval.TEN_MINUTES;
    /** The reporting job, and the least time between two reports. */
    public static final ScanInterval FREQUENCY_REPORTING = ScanInterval.TWO_HOURS;
    /** Least time between two reports when a report is forced. */
    public static final ScanInterval FREQUENCY_FORCED_REPORTING = ScanInterval.FIFTEEN_MINUTES;

    public static final ScanInterval BEST_WIFI_SCAN_BUCKET_MILLIS = ScanInterval.HALF_HOUR;
    public static final ScanInterval BEST_CONNECTED_WIFI_BUCKET_MILLIS = ScanInterval.HALF_HOUR;
    public static final ScanInterval EVENTS_BUCKET_MILLIS = ScanInterval.HOUR;

    public static final boolean USE_PUBLIC_KEY_PINNING = false;
    public static final boolean USE_GOOGLE_MOBILE_SERVICES = true;
    public static final boolean USE_HUAWEI_MOBILE_SERVICES = true;
}
