/*
 * Holds one DAO per entity for a single database session, together with the configuration each DAO
 * works with. The constructor takes the configuration map a DaoMaster built and clones each entry,
 * so the identity cache chosen by type belongs to this session alone. It then builds each DAO on
 * its clone and registers it under its entity class. Callers reach DAOs through the getters, or
 * through the inherited generic entity methods, which find the DAO by the entity's class. clear
 * empties every identity cache without touching the database.
 */
package com.bi.mobile.dao.greendao;

import com.bi.mobile.dao.model.TapeWj;
import com.bi.mobile.dream_http.entity.WebService.PageColumn;
import com.bi.mobile.dream_http.entity.WebService.PageTable;
import com.bi.mobile.dream_http.entity.WebService.VersionInfo;
import com.bi.mobile.dream_http.entity.WebService.WebSqlInfo;
import com.bi.mobile.models.MsgInfo;
import com.bi.mobile.models.Version;
import com.bi.mobile.plugins.offLine.model.SyncInfo;
import com.bi.mobile.plugins.record.RecordInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * desc : 持有各实体的 DAO 及其配置
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the master's configurations; each carries the identity cache that
     * clear empties.
     */
    private final DaoConfig recordInfoDaoConfig;
    private final DaoConfig syncInfoDaoConfig;
    private final DaoConfig webSqlInfoDaoConfig;
    private final DaoConfig pageTableDaoConfig;
    private final DaoConfig versionInfoDaoConfig;
    private final DaoConfig pageColumnDaoConfig;
    private final DaoConfig tapeWjDaoConfig;
    private final DaoConfig versionDaoConfig;
    private final DaoConfig msgInfoDaoConfig;

    /**
     * Built once in the constructor and returned unchanged by the getters for the session's
     * lifetime.
     */
    private final RecordInfoDao recordInfoDao;
    private final SyncInfoDao syncInfoDao;
    private final WebSqlInfoDao webSqlInfoDao;
    private final PageTableDao pageTableDao;
    private final VersionInfoDao versionInfoDao;
    private final PageColumnDao pageColumnDao;
    private final TapeWjDao tapeWjDao;
    private final VersionDao versionDao;
    private final MsgInfoDao msgInfoDao;

    /**
     * Expects the map from a DaoMaster that registered all nine DAO classes; a missing entry makes
     * get return null and the clone call throw NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning matters because initIdentityScope attaches a cache to the config; without it,
        // sessions from one master would share a cache and one session's clear would empty the
        // others'. With IdentityScopeType.Session one object is kept per key, with None no caching
        // happens.
        recordInfoDaoConfig = daoConfigMap.get(RecordInfoDao.class).clone();
        recordInfoDaoConfig.initIdentityScope(type);

        syncInfoDaoConfig = daoConfigMap.get(SyncInfoDao.class).clone();
        syncInfoDaoConfig.initIdentityScope(type);

        webSqlInfoDaoConfig = daoConfigMap.get(WebSqlInfoDao.class).clone();
        webSqlInfoDaoConfig.initIdentityScope(type);

        pageTableDaoConfig = daoConfigMap.get(PageTableDao.class).clone();
        pageTableDaoConfig.initIdentityScope(type);

        versionInfoDaoConfig = daoConfigMap.get(VersionInfoDao.class).clone();
        versionInfoDaoConfig.initIdentityScope(type);

        pageColumnDaoConfig = daoConfigMap.get(PageColumnDao.class).clone();
        pageColumnDaoConfig.initIdentityScope(type);

        tapeWjDaoConfig = daoConfigMap.get(TapeWjDao.class).clone();
        tapeWjDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);
        msgInfoDaoConfig = daoConfigMap.get(MsgInfoDao.class).clone();
        msgInfoDaoConfig.initIdentityScope(type);

        // Each DAO is given this session so it stays bound to it rather than to the master.
        recordInfoDao = new RecordInfoDao(recordInfoDaoConfig, this);
        syncInfoDao = new SyncInfoDao(syncInfoDaoConfig, this);
        webSqlInfoDao = new WebSqlInfoDao(webSqlInfoDaoConfig, this);
        pageTableDao = new PageTableDao(pageTableDaoConfig, this);
        versionInfoDao = new VersionInfoDao(versionInfoDaoConfig, this);
        pageColumnDao = new PageColumnDao(pageColumnDaoConfig, this);
        tapeWjDao = new TapeWjDao(tapeWjDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);
        msgInfoDao = new MsgInfoDao(msgInfoDaoConfig, this);

        // Maps each entity class to its DAO so inherited methods such as insert(entity) or
        // load(Class, key) resolve the right DAO from the entity type alone.
        registerDao(RecordInfo.class, recordInfoDao);
        registerDao(SyncInfo.class, syncInfoDao);
        registerDao(WebSqlInfo.class, webSqlInfoDao);
        registerDao(PageTable.class, pageTableDao);
        registerDao(VersionInfo.class, versionInfoDao);
        registerDao(PageColumn.class, pageColumnDao);
        registerDao(TapeWj.class, tapeWjDao);
        registerDao(Version.class, versionDao);
        registerDao(MsgInfo.class, msgInfoDao);
    }

    /**
     * Only in-memory caches are emptied: rows stay in the database, and later loads build fresh
     * objects from it instead of returning previously cached instances.
     */
    public void clear() {
        recordInfoDaoConfig.clearIdentityScope();
        syncInfoDaoConfig.clearIdentityScope();
        webSqlInfoDaoConfig.clearIdentityScope();
        pageTableDaoConfig.clearIdentityScope();
        versionInfoDaoConfig.clearIdentityScope();
        pageColumnDaoConfig.clearIdentityScope();
        tapeWjDaoConfig.clearIdentityScope();
        versionDaoConfig.clearIdentityScope();
        msgInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the session's own instance, so entities loaded through it share this session's
     * identity cache.
     */
    public RecordInfoDao getRecordInfoDao() {
        return recordInfoDao;
    }

    public SyncInfoDao getSyncInfoDao() {
        return syncInfoDao;
    }

    public WebSqlInfoDao getWebSqlInfoDao() {
        return webSqlInfoDao;
    }

    public PageTableDao getPageTableDao() {
        return pageTableDao;
    }

    public VersionInfoDao getVersionInfoDao() {
        return versionInfoDao;
    }

    public PageColumnDao getPageColumnDao() {
        return pageColumnDao;
    }

    public TapeWjDao getTapeWjDao() {
        return tapeWjDao;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }

    public MsgInfoDao getMsgInfoDao() {
        return msgInfoDao;
    }


}
