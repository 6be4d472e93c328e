package com.teltatix.sdk.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltatix.sdk.model.LocatedRecord;
import com.teltatix.sdk.model.LocationFix;

/**
 * Stores an optional location as flat columns next to a record's own columns, with has_location
 * telling the two cases apart.
 */
public class LocationHelper {
    public static void putLocation(LocatedRecord record, ContentValues values) {
        LocationFix location = record.getLocation();
        if (location != null) {
            values.put("accuracy", location.getAccuracy());
            values.put("altitude", location.getAltitude());
            values.put("has_location", true);
            values.put("latitude", location.getLatitude());
            values.put("longitude", location.getLongitude());
            values.put("speed", location.getSpeed());
            values.put("time", location.getTime());
        } else {
            // Without a location only the flag is written; the coordinate columns are left unset.
            values.put("has_location", false);
        }
    }

    public static void readLocation(Cursor cursor, LocatedRecord target) {
        boolean hasLocation = cursor.getInt(cursor.getColumnIndex("has_location")) != 0;
        // When the flag is 0, the target keeps whatever location it already had; nothing is
        // cleared.
        if (!hasLocation) {
            return;
        }

        LocationFix location = new LocationFix();
        location.setAccuracy(cursor.getFloat(cursor.getColumnIndex("accuracy")));
        location.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
        location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        location.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
        location.setTime(cursor.getLong(cursor.getColumnIndex("time")));

        target.setLocation(location);
    }

}
