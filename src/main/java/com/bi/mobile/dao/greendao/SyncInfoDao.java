/*
 * Persists SyncInfo objects in SYNC_INFO, six text columns keyed by a caller-supplied pkValue.
 * bindValues gathers the six getters into an array in column order and binds each non-null entry
 * at its index plus one. The SQLiteStatement overload wraps the raw statement and delegates, so
 * both write paths share that loop. readEntity reads the same six columns back from a cursor
 * offset, checking each for NULL since all are text. Inserts keep the entity's own key instead of
 * the SQLite row id.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.plugins.offLine.model.SyncInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SYNC_INFO".
 */
public class SyncInfoDao extends AbstractDao<SyncInfo, String> {

    public static final String TABLENAME = "SYNC_INFO";

    /**
     * Properties of entity SyncInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the array order in bindValues and the offsets in readEntity;
         * the fifth flag marks only PK_VALUE as the key.
         */
        public final static Property PkValue = new Property(0, String.class, "pkValue", true, "PK_VALUE");
        public final static Property Namespace = new Property(1, String.class, "namespace", false, "NAMESPACE");
        public final static Property PageName = new Property(2, String.class, "pageName", false, "PAGE_NAME");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property OtherData = new Property(4, String.class, "otherData", false, "OTHER_DATA");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
    }

    public SyncInfoDao(DaoConfig config) {
        super(config);
    }

    public SyncInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only PK_VALUE is NOT NULL; the other five columns accept NULL, which the bind loop
        // produces by skipping null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNC_INFO\" (" + //
                "\"PK_VALUE\" TEXT PRIMARY KEY NOT NULL ," + // 0: pkValue
                "\"NAMESPACE\" TEXT," + // 1: namespace
                "\"PAGE_NAME\" TEXT," + // 2: pageName
                "\"DATA\" TEXT," + // 3: data
                "\"OTHER_DATA\" TEXT," + // 4: otherData
                "\"STATE\" TEXT);"); // 5: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncInfo entity) {
        stmt.clearBindings();
        // Array position is column position: element i binds to parameter i + 1, e.g. getPageName
        // at index 2 goes to parameter 3, the PAGE_NAME column.
        String[] values = {entity.getPkValue(), entity.getNamespace(), entity.getPageName(),
                entity.getData(), entity.getOtherData(), entity.getState()};
        for (int i = 0; i < values.length; i++) {
            // A skipped entry stays unbound after clearBindings and is written as NULL.
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    /**
     * Wrapping lets the raw Android statement run the same binding loop instead of a second copy
     * of it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * The key is the text in the first entity column, read relative to offset so it works when the
     * entity's columns follow others in the cursor.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SyncInfo readEntity(Cursor cursor, int offset) {
        SyncInfo entity = new SyncInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SyncInfo entity, int offset) {
        // Each read mirrors one bind position: cursor column offset + i holds what parameter i + 1
        // wrote.
        entity.setPkValue(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNamespace(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOtherData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * pkValue is caller-assigned, so the rowId from the insert is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(SyncInfo entity, long rowId) {
        return entity.getPkValue();
    }

    @Override
    public String getKey(SyncInfo entity) {
        if (entity != null) {
            return entity.getPkValue();
        } else {
            return null;
        }
    }

    /**
     * An entity without pkValue has no key; the NOT NULL primary key means stored rows always have
     * one.
     */
    @Override
    public boolean hasKey(SyncInfo entity) {
        return entity.getPkValue() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
