package com.teltatix.sdk.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.EventAggregate;
import com.teltatix.sdk.model.NamedTimestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in events carry type, measured_at and an optional time_since_last gap to the latest earlier
 * event of that type.
 */
public class EventDao extends BaseDao<NamedTimestamp> {
    public EventDao(SQLiteDatabase db) {
        super(db);
    }

    private EventAggregate readSummary(Cursor cursor) {
        EventAggregate summary = new EventAggregate();
        summary.setType(cursor.getString(cursor.getColumnIndex("type")));
        summary.setLastMeasuredAt(cursor.getLong(cursor.getColumnIndex("last_measured_at")));
        summary.setFirstMeasuredAt(cursor.getLong(cursor.getColumnIndex("first_measured_at")));
        summary.setAverageTimeSinceLast(cursor.getLong(cursor.getColumnIndex("average_time_since_last")));
        summary.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        return summary;
    }

    private List<EventAggregate> readSummaries(Cursor cursor) {
        List<EventAggregate> results = new ArrayList<EventAggregate>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                results.add(readSummary(cursor));
                cursor.moveToNext();
            }
        }
        return results;
    }

    public boolean insertEvent(NamedTimestamp event) {
        ContentValues values = new ContentValues();
        values.put("type", event.getName());
        values.put("measured_at", event.getTimestamp());

        // Store the gap to the previous event of the same type, if there was one.
        long lastUpdatedAt = lastMeasuredAt(event.getName());
        // The lookup runs before the insert; otherwise the new row would be its own latest match
        // and the gap would be 0. The gap is taken against the largest stored time: a last time of
        // 1000 and a new time of 1600 store 600, and an event older than that stores a negative
        // value. When 0 comes back, no gap is written and the column stays NULL.
        if (lastUpdatedAt > 0L) {
            values.put("time_since_last", event.getTimestamp() - lastUpdatedAt);
        }

        // insert reports failure by returning -1 instead of throwing, so false means the row was
        // not stored.
        return (database.insert("events", null, values) != -1L);
    }

    @Override
    protected NamedTimestamp fromCursor(Cursor cursor) {
        NamedTimestamp event = new NamedTimestamp();
        event.setName(cursor.getString(cursor.getColumnIndex("type")));
        event.setTimestamp(cursor.getLong(cursor.getColumnIndex("measured_at")));
        return event;
    }

    // One row per time bucket and event type, with first/last time, average gap and count.
    public List<EventAggregate> querySummaries(long bucketMillis) {
        // Integer division sets the bucket: with bucketMillis 3600000, times 3600000 to 7199999
        // all fall in bucket 1. SQLite gives NULL for a division by zero, so a bucketMillis of 0
        // groups by type alone.
        String query =
                String.format("SELECT %s / %d as bucket, MIN(%s) as %s, MAX(%s) as %s, AVG(%s) as %s, COUNT(*) as %s, * FROM %s GROUP BY bucket, %s",
                        "measured_at", bucketMillis,
                        "measured_at", "first_measured_at",
                        "measured_at", "last_measured_at",
                        "time_since_last", "average_time_since_last", "count",
                        "events", "type");
        Cursor cursor = database.rawQuery(query, null);
        List<EventAggregate> results = readSummaries(cursor);
        closeCursor(cursor);
        return results;
    }

    /**
     * MAX over no matching rows still yields one row, holding NULL, which reads back as 0;
     * insertEvent treats 0 as having no earlier event.
     */
    private long lastMeasuredAt(String type) {
        long lastUpdatedAt = 0L;
        String query = String.format("SELECT MAX(%s) as %s FROM %s WHERE %s = ?",
                "measured_at", "last_measured_at",
                "events", "type");
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(type)});
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                lastUpdatedAt = cursor.getLong(cursor.getColumnIndex("last_measured_at"));
            }
        }
        closeCursor(cursor);
        return lastUpdatedAt;
    }

    public void clear() {
        database.delete("events", null, null);
    }

    /**
     * Uses strict less-than, so rows measured exactly at cutoff are kept. Returns how many rows
     * were removed.
     */
    public int deleteBefore(long cutoff) {
        return database.delete("events",
                "measured_at<" + cutoff, null);
    }
}
