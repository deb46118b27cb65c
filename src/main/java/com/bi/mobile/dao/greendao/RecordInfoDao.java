/*
 * Maps RecordInfo objects to rows of the RECORD_INFO table for greenDAO, using a caller-assigned
 * text id as the primary key, two nullable text columns and a non-null integer size. Writes go
 * through bindValues, which fills statement parameters 1 to 4 in column order. Reads go through
 * readEntity, which pulls the same four columns starting at a cursor offset. Properties,
 * createTable, bindValues and readEntity must therefore keep one column order. The key comes from
 * the entity itself, so an insert leaves it as given and ignores the SQLite row id.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.plugins.record.RecordInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECORD_INFO".
 */
public class RecordInfoDao extends AbstractDao<RecordInfo, String> {

    public static final String TABLENAME = "RECORD_INFO";

    /**
     * Properties of entity RecordInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor index readEntity adds to its offset and one less than the
         * parameter index bindValues uses, so reordering here means reordering the table and both
         * mapping methods too.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileSize = new Property(3, long.class, "fileSize", false, "FILE_SIZE");
    }

    public RecordInfoDao(DaoConfig config) {
        super(config);
    }

    public RecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "RECORD_INFO"
        // (...), so running it against a database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_INFO\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"FILE_SIZE\" INTEGER NOT NULL );"); // 3: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordInfo entity) {
        // The statement can be reused across entities, so old bindings are cleared first; a null
        // field then skips its bind and the parameter stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        // fileSize is a primitive long, so it is always bound; a size that was never set is stored
        // as 0, which satisfies the NOT NULL column.
        stmt.bindLong(4, entity.getFileSize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordInfo entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        stmt.bindLong(4, entity.getFileSize());
    }

    /**
     * offset is the cursor index of the entity's first column; it is 0 for a plain select and
     * larger when other columns come first in the result.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RecordInfo readEntity(Cursor cursor, int offset) {
        RecordInfo entity = new RecordInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecordInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check here, in line with FILE_SIZE being NOT NULL in the schema.
        entity.setFileSize(cursor.getLong(offset + 3));
    }

    /**
     * The key is the caller's text id, so the rowId SQLite returns is not used and the id is
     * handed back unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(RecordInfo entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(RecordInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * An entity counts as keyed only once its id is set; the NOT NULL primary key means rows
     * always carry one.
     */
    @Override
    public boolean hasKey(RecordInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
