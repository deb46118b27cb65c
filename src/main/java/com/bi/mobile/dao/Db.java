/*
 * Gives one shared entry to the local database: a greenDAO session opened on first use, plus
 * query, findFirst, update and callInTx, which run SQL from a SqlPara on that session's database.
 * Query binds every parameter as text and hands each row to a CustomRecordBuilder, while update
 * passes the parameter objects through as they are.
 */
package com.bi.mobile.dao;

import android.database.Cursor;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dao.greendao.DaoMaster;
import com.bi.mobile.dao.greendao.DaoSession;
import com.bi.mobile.dao.model.Record;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 本地数据库入口：greenDAO 会话；use() 在同一个库上直接执行 SQL
 */
public class Db {
    /**
     * BaseActivity.initDatabase() 复制 raw/database 时使用的库名
     */
    public static final String DATABASE_NAME = "database.sqlite";

    /**
     * Created on the first getDaoSession call and then kept; the method is synchronized so two
     * threads cannot each open a session.
     */
    private static DaoSession daoSession;

    private static final Db DB = new Db();

    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = DaoMaster.newDevSession(BIApplication.getInstance(), DATABASE_NAME);
        }
        return daoSession;
    }

    public static Db use() {
        return DB;
    }

    private Database db() {
        return getDaoSession().getDatabase();
    }

    public List<Record> query(SqlPara sqlPara, CustomRecordBuilder builder) {
        Object[] para = sqlPara.getPara();
        String[] args = new String[para.length];
        // Query arguments must be strings, so each parameter goes through String.valueOf, e.g. 42
        // becomes "42"; a null parameter stays null rather than turning into the text "null".
        for (int i = 0; i < para.length; i++) {
            args[i] = para[i] == null ? null : String.valueOf(para[i]);
        }
        List<Record> records = new ArrayList<>();
        Cursor cursor = db().rawQuery(sqlPara.getSql(), args);
        try {
            while (cursor.moveToNext()) {
                records.add(builder.build(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * 第一行，没有结果时为 null
     */
    public Record findFirst(SqlPara sqlPara, CustomRecordBuilder builder) {
        List<Record> records = query(sqlPara, builder);
        return records.isEmpty() ? null : records.get(0);
    }

    public void update(SqlPara sqlPara) {
        // Unlike query, the parameters reach execSQL as objects, without conversion to text.
        db().execSQL(sqlPara.getSql(), sqlPara.getPara());
    }

    /**
     * 在一个事务里执行，抛出异常时回滚
     */
    public <V> V callInTx(Callable<V> callable) throws Exception {
        return getDaoSession().callInTx(callable);
    }
}
