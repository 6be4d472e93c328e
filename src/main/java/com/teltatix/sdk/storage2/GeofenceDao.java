package com.teltatix.sdk.storage2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.NamedMeasurement;

import java.util.List;

public class GeofenceDao extends BaseDao<NamedMeasurement> {
    public GeofenceDao(SQLiteDatabase db) {
        super(db);
    }

    public boolean insertVisit(NamedMeasurement visit) {
        ContentValues values = new ContentValues();
        values.put("id", visit.getName());
        values.put("visited_at", visit.getTimestamp());
        values.put("transition", visit.getTransition());
        return (database.insert("geofencing", null, values) != -1L);
    }

    @Override
    protected NamedMeasurement fromCursor(Cursor cursor) {
        NamedMeasurement visit = new NamedMeasurement();
        visit.setName(cursor.getString(cursor.getColumnIndex("id")));
        visit.setTimestamp(cursor.getLong(cursor.getColumnIndex("visited_at")));
        visit.setTransition(cursor.getInt(cursor.getColumnIndex("transition")));
        return visit;
    }

    public List<NamedMeasurement> queryAll() {
        Cursor cursor = database.rawQuery("SELECT * FROM geofencing", null);
        List<NamedMeasurement> visits = toList(cursor);
        closeCursor(cursor);
        return visits;
    }

    public void clear() {
        database.delete("geofencing", null, null);
    }

    /**
     * All inserts share one transaction. A row that insert rejects only makes insertVisit return
     * false, so the others still commit. An exception skips setTransactionSuccessful and rolls
     * every row back.
     */
    public void insertAll(List<NamedMeasurement> visits) {
        database.beginTransaction();
        try {
            for (NamedMeasurement visit : visits) {
                insertVisit(visit);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Uses strict less-than on visited_at, so rows at cutoff stay. Returns the number removed.
     */
    public int deleteBefore(long cutoff) {
        return database.delete("geofencing",
                "visited_at<" + cutoff, null);
    }
}
