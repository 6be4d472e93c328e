package com.teltatix.sdk.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.DeviceScanRecord;

import java.util.List;

/**
 * Rows in this table are only read, filtered by measured_at, and cleared here.
 */
public class UsageStatsDao extends BaseDao<DeviceScanRecord> {
    public UsageStatsDao(SQLiteDatabase db) {
        super(db);
    }

    public void clear() {
        database.delete("usage_stats", null, null);
    }

    @Override
    protected DeviceScanRecord fromCursor(Cursor cursor) {
        DeviceScanRecord record = new DeviceScanRecord();
        record.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        record.setLastUsageTimestamp(cursor.getLong(cursor.getColumnIndex("last_usage_timestamp")));
        record.setMeasuredAt(cursor.getLong(cursor.getColumnIndex("measured_at")));
        record.setTimeInForeground(cursor.getLong(cursor.getColumnIndex("time_in_foreground")));
        record.setUsageCount(cursor.getInt(cursor.getColumnIndex("usage_count")));
        return record;
    }

    /**
     * The lower bound is inclusive: rows measured exactly at time are returned. No row means an
     * empty list.
     */
    public List<DeviceScanRecord> querySince(long time) {
        String query = "SELECT * FROM usage_stats WHERE measured_at >= " + time;
        Cursor cursor = database.rawQuery(query, null);
        List<DeviceScanRecord> result = toList(cursor);
        closeCursor(cursor);
        return result;
    }
}
