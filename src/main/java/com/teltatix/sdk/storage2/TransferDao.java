package com.teltatix.sdk.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltatix.sdk.model.TimingRecord;

import java.util.List;

/**
 * Rows in this table are only read, filtered by measured_at, and cleared here.
 */
public class TransferDao extends BaseDao<TimingRecord> {
    public TransferDao(SQLiteDatabase db) {
        super(db);
    }

    public void clear() {
        database.delete("transfer", null, null);
    }

    @Override
    protected TimingRecord fromCursor(Cursor cursor) {
        TimingRecord transfer = new TimingRecord();
        transfer.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        transfer.setTxBytes(cursor.getLong(cursor.getColumnIndex("tx_bytes")));
        transfer.setRxBytes(cursor.getLong(cursor.getColumnIndex("rx_bytes")));
        transfer.setMeasuredAt(cursor.getLong(cursor.getColumnIndex("measured_at")));
        return transfer;
    }

    /**
     * The lower bound is inclusive: rows measured exactly at time are returned. No row means an
     * empty list.
     */
    public List<TimingRecord> querySince(long time) {
        String query = "SELECT * FROM transfer WHERE measured_at >= " + time;
        Cursor cursor = database.rawQuery(query, null);
        List<TimingRecord> transfers = toList(cursor);
        closeCursor(cursor);
        return transfers;
    }
}
