/*
 * Turns the cursor's current row into a Record with one entry per column, keyed by column name
 * unless a subclass's putValue picks another key; build reads only the current row, while Db.query
 * moves the cursor and calls it once per row.
 */
package com.bi.mobile.dao;

import android.database.Cursor;

import com.bi.mobile.dao.model.Record;

/**
 * 把游标当前行转成 Record；子类重写 putValue 决定键名
 */
public class CustomRecordBuilder {

    public Record build(Cursor cursor) {
        Record record = new Record();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            putValue(record, cursor.getColumnName(i), value(cursor, i));
        }
        return record;
    }

    protected void putValue(Record record, String key, Object value) {
        record.set(key, value);
    }

    /**
     * The getter follows the type SQLite stored in this row's cell, so an INTEGER cell becomes a
     * Long and a REAL cell a Double; a NULL cell falls to default and yields null.
     */
    private Object value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return cursor.getBlob(i);
            default:
                return null;
        }
    }
}
