package com.teltatix.sdk.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply fromCursor. Each query method closes its own cursor after toList, which leaves
 * closing to the caller.
 */
public abstract class BaseDao<T> {
    protected SQLiteDatabase database;

    public BaseDao(SQLiteDatabase database) {
        this.database = database;
    }

    protected abstract T fromCursor(Cursor cursor);

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    // Maps every row of the cursor to an item; a null cursor gives an empty list.
    protected List<T> toList(Cursor cursor) {
        List<T> items = new ArrayList<T>();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it past the last row, so the loop adds
            // nothing. The cursor stays open here.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        return items;
    }
}
