package com.teltatix.sdk.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.WifiScanResult;

import java.util.List;

public class WifiScanResultDao extends BaseDao<WifiScanResult> {
    public WifiScanResultDao(SQLiteDatabase db) {
        super(db);
    }

    public boolean insertResult(WifiScanResult result) {
        ContentValues values = new ContentValues();
        values.put("bssid", result.getBssid());
        values.put("ssid", result.getSsid());
        values.put("venue_name", result.getVenueName());

        // Column names differ from the model: level holds rssi, last_seen_at holds getTimestamp,
        // and measured_at holds getScannedAt. fromCursor has to mirror this pairing exactly.
        values.put("level", result.getRssi());
        values.put("last_seen_at", result.getTimestamp());
        values.put("measured_at", result.getScannedAt());
        values.put("frequency", result.getFrequency());

        LocationHelper.putLocation(result, values);

        return (database.insert("wifi_scan_results", null, values) != -1L);
    }

    @Override
    protected WifiScanResult fromCursor(Cursor cursor) {
        WifiScanResult result = new WifiScanResult();
        result.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
        result.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
        result.setVenueName(cursor.getString(cursor.getColumnIndex("venue_name")));

        result.setRssi(cursor.getInt(cursor.getColumnIndex("level")));
        result.setTimestamp(cursor.getLong(cursor.getColumnIndex("last_seen_at")));
        result.setScannedAt(cursor.getLong(cursor.getColumnIndex("measured_at")));
        result.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));

        LocationHelper.readLocation(cursor, result);

        return result;
    }

    public int count() {
        // COUNT(*) always returns exactly one row, so column 0 holds the count, which is 0 for an
        // empty table.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM  wifi_scan_results", null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        closeCursor(cursor);
        return count;
    }

    public void clear() {
        database.delete("wifi_scan_results", null, null);
    }

    /**
     * All inserts share one transaction. A row that insert rejects only makes insertResult return
     * false, so the rest still commit. An exception skips setTransactionSuccessful and rolls every
     * row back.
     */
    public void insertAll(List<WifiScanResult> results) {
        database.beginTransaction();
        try {
            for (WifiScanResult result : results) {
                insertResult(result);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // One row per time bucket and SSID, taken from the row with the strongest level.
    public List<WifiScanResult> queryBuckets(long bucketMillis) {
        // Buckets use last_seen_at, while deleteBefore prunes on measured_at, so the two time
        // ranges need not line up. The bare columns come from the row with the highest level. The
        // bucket is integer division: 125000 / 60000 = 2. A bucketMillis of 0 gives a NULL bucket.
        String query =
                String.format("SELECT %s / %d as bucket, MAX(%s), * FROM %s GROUP BY bucket, %s",
                        "last_seen_at", bucketMillis,
                        "level",
                        "wifi_scan_results", "ssid");
        Cursor cursor = database.rawQuery(query, null);
        List<WifiScanResult> results = toList(cursor);
        closeCursor(cursor);
        return results;
    }

    /**
     * Uses strict less-than on measured_at, so rows at cutoff stay. Returns how many rows were
     * removed.
     */
    public int deleteBefore(long cutoff) {
        return database.delete("wifi_scan_results",
                "measured_at<" + cutoff, null);
    }
}
