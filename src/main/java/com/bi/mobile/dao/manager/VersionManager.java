/*
 * Keeps at most one stored Version and decides whether a server Version is newer. saveVersion
 * clears the table, then inserts with a null id so the row gets a fresh autoincrement key.
 * getVersion reads the row with the highest id. isUpdate picks a local version string, either the
 * stored one or the installed versionName, and compares it with the server's.
 */
package com.bi.mobile.dao.manager;

import android.app.Activity;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.VersionDao;
import com.bi.mobile.models.Version;
import com.bi.mobile.utils.VersionInfoUtil;

import java.util.List;

/**
 * 本地保存的应用版本（只保留最近一次更新的一条）
 */
public class VersionManager {
    private static VersionManager instance;

    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    private VersionDao getDao() {
        return Db.getDaoSession().getVersionDao();
    }

    public Version getVersion() {
        // The highest _id is the most recent insert, since AUTOINCREMENT never reuses ids; an
        // empty table gives null.
        List<Version> list = getDao().queryBuilder().orderDesc(VersionDao.Properties.Id).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveVersion(Version version) {
        getDao().deleteAll();
        // Clearing the id makes the insert take a new autoincrement key, which the DAO then writes
        // back into this same object.
        version.setId(null);
        getDao().insert(version);
    }

    /**
     * 服务端版本是否比本地新：apk（type 1）与已安装的 versionName 比较，
     * 其余与本地保存的版本比较，本地没有保存时也与已安装的 versionName 比较
     */
    public boolean isUpdate(Activity activity, Version version) {
        if (version == null) {
            return false;
        }
        String local = null;
        // Type "1" skips the stored row; e.g. type "2" with a stored "1.0.3" compares against
        // "1.0.3", while type "1" compares against the installed versionName.
        if (!"1".equals(version.getType())) {
            Version appVersion = getVersion();
            if (appVersion != null) {
                local = appVersion.getVersion();
            }
        }
        if (local == null) {
            local = VersionInfoUtil.getVersionName(activity);
        }
        // Only a strictly greater server version counts as an update; equal versions return false.
        return VersionInfoUtil.compareVersion(version.getVersion(), local) > 0;
    }
}
