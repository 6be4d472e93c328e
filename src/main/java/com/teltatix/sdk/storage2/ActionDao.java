package com.teltatix.sdk.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.AppEvent;

import java.util.List;

public class ActionDao extends BaseDao<AppEvent> {
    public ActionDao(SQLiteDatabase db) {
        super(db);
    }

    public void clear() {
        database.delete("actions", null, null);
    }

    @Override
    protected AppEvent fromCursor(Cursor cursor) {
        AppEvent event = new AppEvent();
        // The action column holds the integer code that EventType.getCode produces, since that is
        // what queryByActionSince compares against.
        event.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        event.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        event.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        event.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        event.setSystemApp(cursor.getInt(cursor.getColumnIndex("is_system_app")));
        return event;
    }

    /**
     * Returns rows whose action equals the type's code and whose time is at or after since; a row
     * exactly at since is included.
     */
    public List<AppEvent> queryByActionSince(AppEvent.EventType actionType, long since) {
        String query = "SELECT * FROM actions WHERE action=" + actionType.getCode() + " AND time >= " + since;
        Cursor cursor = database.rawQuery(query, null);
        List<AppEvent> result = toList(cursor);
        closeCursor(cursor);
        return result;
    }
}
