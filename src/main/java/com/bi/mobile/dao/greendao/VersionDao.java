/*
 * Stores Version objects in VERSION, whose key is a nullable Long mapped to an autoincrement "_id"
 * column, unlike the text-keyed tables. bindValues binds the id only when it is set, so a new
 * entity with a null id leaves parameter 1 NULL and SQLite picks the next row id.
 * updateKeyAfterInsert then writes that row id back into the entity. String fields go through a
 * helper that skips nulls, the int apkInstall is always bound, and the SQLiteStatement overload
 * wraps and delegates. readEntity reads all eight columns from a cursor offset in Properties
 * order.
 */
package com.bi.mobile.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bi.mobile.models.Version;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VERSION".
 */
public class VersionDao extends AbstractDao<Version, Long> {

    public static final String TABLENAME = "VERSION";

    /**
     * Properties of entity Version.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named "_id" in lower case, not ID as in the other tables, and holds a
         * Long.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Path = new Property(3, String.class, "path", false, "PATH");
        public final static Property ZipPath = new Property(4, String.class, "zipPath", false, "ZIP_PATH");
        public final static Property ApkPath = new Property(5, String.class, "apkPath", false, "APK_PATH");
        public final static Property ApkInstall = new Property(6, int.class, "apkInstall", false, "APK_INSTALL");
        public final static Property ZipPasswd = new Property(7, String.class, "zipPasswd", false, "ZIP_PASSWD");
    }

    public VersionDao(DaoConfig config) {
        super(config);
    }

    public VersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT SQLite never reuses the ids of deleted rows, so a newer insert always
        // gets a larger _id than any earlier one.
        db.execSQL("CREATE TABLE " + constraint + "\"VERSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VERSION\" TEXT," + // 1: version
                "\"TYPE\" TEXT," + // 2: type
                "\"PATH\" TEXT," + // 3: path
                "\"ZIP_PATH\" TEXT," + // 4: zipPath
                "\"APK_PATH\" TEXT," + // 5: apkPath
                "\"APK_INSTALL\" INTEGER NOT NULL ," + // 6: apkInstall
                "\"ZIP_PASSWD\" TEXT);"); // 7: zipPasswd
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VERSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Version entity) {
        // Cleared so that unset strings and a null id stay NULL when the statement is reused.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Example: a new Version with null id skips this bind, parameter 1 is NULL, and SQLite
            // assigns e.g. 5 if 4 was the highest id used so far.
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getVersion());
        bindString(stmt, 3, entity.getType());
        bindString(stmt, 4, entity.getPath());
        bindString(stmt, 5, entity.getZipPath());
        bindString(stmt, 6, entity.getApkPath());
        // apkInstall is a primitive int, always bound and widened to long, so an unset value is
        // stored as 0 in the NOT NULL column.
        stmt.bindLong(7, entity.getApkInstall());
        bindString(stmt, 8, entity.getZipPasswd());
    }

    /**
     * Binds only non-null values, leaving a null parameter unbound and therefore NULL after
     * clearBindings.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Version entity) {
        // Wrapping sends the raw statement through the same binding code, including the nullable
        // id handling.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as null, otherwise as a boxed long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Version readEntity(Cursor cursor, int offset) {
        Version entity = new Version();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Version entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setZipPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setApkPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read without a null check, consistent with APK_INSTALL being NOT NULL.
        entity.setApkInstall(cursor.getInt(offset + 6));
        entity.setZipPasswd(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Version entity, long rowId) {
        // The row id from the insert is copied into the entity, so the caller's object now carries
        // the key, e.g. 5 after the insert above.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Version entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Version entity) {
        // False for a Version that has not been inserted yet, since its id is null until
        // updateKeyAfterInsert sets it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
