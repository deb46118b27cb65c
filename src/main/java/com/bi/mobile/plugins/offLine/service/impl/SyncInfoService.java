/*
 * Stores and reads sync-queue rows through the greenDAO SyncInfoDao, which is fetched from the
 * current Db session on every call. Rows are keyed by main-table primary key value, so writes
 * replace any row with the same key.
 */
package com.bi.mobile.plugins.offLine.service.impl;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.SyncInfoDao;
import com.bi.mobile.plugins.offLine.model.SyncInfo;

import java.util.List;

/**
 * 同步队列（SYNC_INFO 表），以主表主键值为键，同一记录再次保存时覆盖
 */
public enum SyncInfoService {
    INSTANCE;

    private SyncInfoDao dao() {
        return Db.getDaoSession().getSyncInfoDao();
    }

    public void save(SyncInfo syncInfo) {
        dao().insertOrReplace(syncInfo);
    }

    public SyncInfo queryByPkId(String pkValue) {
        // Returns null when no row has this key.
        return dao().load(pkValue);
    }

    /**
     * 待上传的记录：状态不是 "1"
     */
    public List<SyncInfo> queryAll() {
        // Generated as STATE <> '1', so in SQL a row whose state is null is not returned either.
        return dao().queryBuilder().where(SyncInfoDao.Properties.State.notEq("1")).list();
    }

    /**
     * 保存服务端返回的记录（数据和状态）
     */
    public void saveUploadReturnData(List<SyncInfo> syncInfos) {
        // All rows are written in one transaction.
        dao().insertOrReplaceInTx(syncInfos);
    }
}
