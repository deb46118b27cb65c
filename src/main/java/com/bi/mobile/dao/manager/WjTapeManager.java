/*
 * Singleton giving access to TapeWj rows: it lists the ones not yet marked as synced and writes
 * batches keyed by id, always through the DAO from Db's current session.
 */
package com.bi.mobile.dao.manager;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.TapeWjDao;
import com.bi.mobile.dao.model.TapeWj;

import java.util.List;

/**
 * 问卷录音（TapeWj）的存取
 */
public class WjTapeManager {
    private static WjTapeManager instance;

    private WjTapeManager() {
    }

    public static synchronized WjTapeManager getInstance() {
        if (instance == null) {
            instance = new WjTapeManager();
        }
        return instance;
    }

    private TapeWjDao getDao() {
        return Db.getDaoSession().getTapeWjDao();
    }

    /**
     * 未同步的录音：isSyn 为空或不是 "1"
     */
    public List<TapeWj> getNoSynTapes() {
        // Both conditions are needed because SQL's != yields NULL for a NULL column, so notEq
        // alone would drop rows whose IS_SYN is NULL.
        return getDao().queryBuilder()
                .whereOr(TapeWjDao.Properties.IsSyn.isNull(), TapeWjDao.Properties.IsSyn.notEq("1"))
                .list();
    }

    /**
     * 按 id 写入（已有则覆盖）
     */
    public void updateTapeWjs(List<TapeWj> tapeWjs) {
        // All rows are written in one transaction; each element replaces any stored row with the
        // same id.
        getDao().insertOrReplaceInTx(tapeWjs);
    }
}
