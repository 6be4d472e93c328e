package com.teltatix.sdk.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.WifiConnectionInfo;

import java.util.List;

public class WifiInfoDao extends BaseDao<WifiConnectionInfo> {
    public WifiInfoDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * putLocation adds the location columns and the has_location flag, so wifi_info needs those
     * columns. A false result means the row was not stored.
     */
    public boolean insertInfo(WifiConnectionInfo info) {
        ContentValues values = new ContentValues();
        values.put("bssid", info.getBssid());
        values.put("ssid", info.getSsid());

        values.put("rssi", info.getRssi());
        values.put("state", info.getSupplicantState());
        values.put("measured_at", info.getTimestamp());
        values.put("frequency", info.getFrequency());

        LocationHelper.putLocation(info, values);

        return (database.insert("wifi_info", null, values) != -1L);
    }

    @Override
    protected WifiConnectionInfo fromCursor(Cursor cursor) {
        WifiConnectionInfo info = new WifiConnectionInfo();
        info.setBssid(cursor.getString(cursor.getColumnIndex("bssid")));
        info.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
        info.setRssi(cursor.getInt(cursor.getColumnIndex("rssi")));
        info.setSupplicantState(cursor.getString(cursor.getColumnIndex("state")));
        info.setTimestamp(cursor.getLong(cursor.getColumnIndex("measured_at")));
        info.setFrequency(cursor.getInt(cursor.getColumnIndex("frequency")));

        LocationHelper.readLocation(cursor, info);

        return info;
    }

    public int count() {
        // COUNT(*) always returns exactly one row, so column 0 holds the count, which is 0 for an
        // empty table.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM  wifi_info", null);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }

        closeCursor(cursor);
        return count;
    }

    // One row per time bucket and SSID, taken from the row with the strongest signal.
    public List<WifiConnectionInfo> queryBuckets(long bucketMillis) {
        // With a single MAX aggregate, SQLite takes the bare columns from * from the row holding
        // the highest rssi. The bucket is integer division: 125000 / 60000 = 2. A bucketMillis of
        // 0 gives a NULL bucket, grouping by SSID alone.
        String query =
                String.format("SELECT %s / %d as bucket, MAX(%s), * FROM %s GROUP BY bucket, %s",
                        "measured_at", bucketMillis,
                        "rssi",
                        "wifi_info", "ssid");
        Cursor cursor = database.rawQuery(query, null);
        List<WifiConnectionInfo> results = toList(cursor);
        closeCursor(cursor);
        return results;
    }

    public void clear() {
        database.delete("wifi_info", null, null);
    }

    /**
     * Uses strict less-than, so rows measured exactly at cutoff are kept. Returns how many rows
     * were removed.
     */
    public int deleteBefore(long cutoff) {
        return database.delete("wifi_info",
                "measured_at<" + cutoff, null);
    }
}
