package com.teltatix.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens koala.db, the database the storage2 DAOs work on. DatabaseCleaner deletes the file by the
 * same name when it grows too big; the tables are created again on the next open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "koala.db";
    private static final int DATABASE_VERSION = 1;

    private static final String LOCATION_COLUMNS =
            "has_location INTEGER, accuracy REAL, altitude REAL, latitude REAL, longitude REAL, speed REAL, time INTEGER";

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE actions (action INTEGER, package_name TEXT, time INTEGER, version_code INTEGER, is_system_app INTEGER)");
        db.execSQL("CREATE TABLE events (type TEXT, measured_at INTEGER, time_since_last INTEGER)");
        db.execSQL("CREATE TABLE geofencing (id TEXT, visited_at INTEGER, transition INTEGER)");
        db.execSQL("CREATE TABLE transfer (package_name TEXT, tx_bytes INTEGER, rx_bytes INTEGER, measured_at INTEGER)");
        db.execSQL("CREATE TABLE usage_stats (package_name TEXT, last_usage_timestamp INTEGER, measured_at INTEGER, time_in_foreground INTEGER, usage_count INTEGER)");
        db.execSQL("CREATE TABLE wifi_info (bssid TEXT, ssid TEXT, rssi INTEGER, state TEXT, measured_at INTEGER, frequency INTEGER, " + LOCATION_COLUMNS + ")");
        db.execSQL("CREATE TABLE wifi_scan_results (bssid TEXT, ssid TEXT, venue_name TEXT, level INTEGER, last_seen_at INTEGER, measured_at INTEGER, frequency INTEGER, " + LOCATION_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Size of the database file in bytes, 0 when it does not exist yet. The database is not
     * opened for this.
     */
    public long getDatabaseSize() {
        return context.getDatabasePath(DATABASE_NAME).length();
    }
}
