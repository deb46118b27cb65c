/*
 * Lazily created singleton that loads, saves and deletes RecordInfo rows by id through
 * RecordInfoDao. It fetches the DAO from Db's session on every call rather than keeping a
 * reference.
 */
package com.bi.mobile.dao.manager;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.RecordInfoDao;
import com.bi.mobile.plugins.record.RecordInfo;

/**
 * 录音记录（RecordInfo）的存取
 */
public class RecordManager {
    private static RecordManager instance;

    private RecordManager() {
    }

    /**
     * Synchronized so that two threads making the first call still end up sharing one instance.
     */
    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    private RecordInfoDao getDao() {
        return Db.getDaoSession().getRecordInfoDao();
    }

    /**
     * 按 id 查询，没有时返回 null
     */
    public RecordInfo getRecordById(String id) {
        return getDao().load(id);
    }

    /**
     * 保存录音记录，id 相同则覆盖
     */
    public void save(RecordInfo info) {
        // A row with the same id is replaced in full, so fields left null on info become NULL in
        // the stored row.
        getDao().insertOrReplace(info);
    }

    public void deleteById(String id) {
        // Removes the row whose primary key equals id, if there is one.
        getDao().deleteByKey(id);
    }
}
