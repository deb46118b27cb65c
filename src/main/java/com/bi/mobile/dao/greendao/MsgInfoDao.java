/*
 * Maps MsgInfo entities to the MSG_INFO table for greenDAO, with three columns, _id, TITLE and
 * CONTENT, at positions 0 to 2. Writes go through bindValues, which fills statement parameters 1
 * to 3 in that column order; reads go through readKey and readEntity, which take columns from a
 * given cursor offset; after an insert, updateKeyAfterInsert copies the new row id into the
 * entity.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.models.MsgInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MSG_INFO".
 */
public class MsgInfoDao extends AbstractDao<MsgInfo, Long> {

    public static final String TABLENAME = "MSG_INFO";

    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable and the offsets in
         * readEntity; the fourth argument marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    public MsgInfoDao(DaoConfig config) {
        super(config);
    }

    public MsgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MSG_INFO", so
        // calling it when the table exists does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgInfo entity) {
        // Clearing first keeps a reused statement from carrying values of the previous entity; a
        // null field is then left unbound, and SQLite stores NULL for that parameter.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a missing id as null rather than whatever getLong returns for a
        // NULL cell.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MsgInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the id comes
        // from column 3, TITLE from column 4 and CONTENT from column 5.
        return new MsgInfo(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, MsgInfo entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(MsgInfo entity, long rowId) {
        // rowId is the id SQLite assigned on insert, which for an INTEGER PRIMARY KEY is the new
        // _id, so the entity now carries the key of its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MsgInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MsgInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
