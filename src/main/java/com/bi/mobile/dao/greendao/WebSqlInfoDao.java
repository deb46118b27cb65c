/*
 * Persists WebSqlInfo objects in WEB_SQL_INFO: a caller-supplied text ID as primary key, a version
 * id and an sql text column. bindValues clears old bindings and binds each non-null field at its
 * 1-based column position. The SQLiteStatement overload wraps and delegates to it. readEntity
 * reads the three columns back from a cursor offset. The sql field is bound as a parameter value,
 * so this class only stores the text; nothing here runs it.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.dream_http.entity.WebService.WebSqlInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEB_SQL_INFO".
 */
public class WebSqlInfoDao extends AbstractDao<WebSqlInfo, String> {

    public static final String TABLENAME = "WEB_SQL_INFO";

    /**
     * Properties of entity WebSqlInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 give the cursor offsets readEntity uses; bind positions are one higher.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property VersionId = new Property(1, String.class, "versionId", false, "VERSION_ID");
        public final static Property Sql = new Property(2, String.class, "sql", false, "SQL");
    }

    public WebSqlInfoDao(DaoConfig config) {
        super(config);
    }

    public WebSqlInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID is NOT NULL; VERSION_ID and SQL accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_SQL_INFO\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"VERSION_ID\" TEXT," + // 1: versionId
                "\"SQL\" TEXT);"); // 2: sql
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_SQL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebSqlInfo entity) {
        // Cleared so a null versionId or sql writes NULL instead of a value left over from a
        // previous entity.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String versionId = entity.getVersionId();
        if (versionId != null) {
            stmt.bindString(2, versionId);
        }
        String sql = entity.getSql();
        if (sql != null) {
            // The text is stored as a plain string value, whatever statement it contains.
            stmt.bindString(3, sql);
        }
    }

    /**
     * Wrapping gives the raw statement the same binding logic as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WebSqlInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads the text key from the first entity column relative to offset.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WebSqlInfo readEntity(Cursor cursor, int offset) {
        WebSqlInfo entity = new WebSqlInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebSqlInfo entity, int offset) {
        // All three columns are text that may be NULL, so each read is guarded.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVersionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSql(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * The id is caller-assigned, so the SQLite rowId is not used.
     */
    @Override
    protected final String updateKeyAfterInsert(WebSqlInfo entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(WebSqlInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity has a key only once its id is set.
     */
    @Override
    public boolean hasKey(WebSqlInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
