/*
 * Defines a greenDAO schema at version 1. The constructor registers nine DAO classes, whose
 * configurations land in daoConfigMap, and each newSession call hands that map to a new
 * DaoSession. OpenHelper creates tables when Android first creates the database file, and
 * DevOpenHelper answers any version increase by dropping and recreating them, which discards
 * stored rows. newDevSession chains these steps: it opens a writable database through
 * DevOpenHelper, wraps it in a master and returns a session with per-session identity scope.
 */
package com.bi.mobile.dao.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO
 * 主要负责创建数据表或删除表, 并注册各个 DAO.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base master and to every OpenHelper; raising it sends an existing database
     * through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * 在数据库中建立 RecordInfo、SyncInfo、Version 表.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false the create statement fails if the table already exists, which is
        // acceptable in onCreate because it runs on a freshly created file.
        RecordInfoDao.createTable(db, ifNotExists);
        SyncInfoDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }

    /**
     * 删除 RecordInfo、SyncInfo、Version 表
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // DevOpenHelper passes true so a table absent from the database does not make the drop
        // fail.
        RecordInfoDao.dropTable(db, ifExists);
        SyncInfoDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase so both constructors
        // share one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig keyed by DAO class; DaoSession looks each one up by
        // class, so every DAO it builds must be registered here.
        registerDaoClass(RecordInfoDao.class);
        registerDaoClass(SyncInfoDao.class);
        registerDaoClass(WebSqlInfoDao.class);
        registerDaoClass(PageTableDao.class);
        registerDaoClass(VersionInfoDao.class);
        registerDaoClass(PageColumnDao.class);
        registerDaoClass(TapeWjDao.class);
        registerDaoClass(VersionDao.class);
        registerDaoClass(MsgInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key for the session's lifetime, so repeated
        // loads of one key return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * 创建数据库时建表
         */
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first matters because onCreate creates its tables without IF NOT EXISTS and
            // would fail on tables still present.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
