/*
 * Builds and caches a PageContext for every namespace/pageName found in the local metadata tables.
 * Every method is synchronized on the one shared instance, so a reload and a lookup never
 * interleave. init rebuilds the whole cache, and getPageContext falls back to one init on a miss
 * before it fails.
 */
package com.bi.mobile.plugins.offLine;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.DaoSession;
import com.bi.mobile.dao.greendao.PageColumnDao;
import com.bi.mobile.dao.greendao.PageTableDao;
import com.bi.mobile.dream_http.entity.WebService.PageTable;
import com.bi.mobile.plugins.offLine.model.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从本地 PAGE_TABLE、PAGE_COLUMN 读页面元数据并缓存；共享一个实例，页面包更新后 init() 重新读取
 */
public class PageContextFactory {

    /**
     * Created lazily under the class lock by newInstance.
     */
    private static PageContextFactory instance;

    private Map<String, PageContext> pageContexts = new HashMap<>();

    public static synchronized PageContextFactory newInstance() {
        if (instance == null) {
            instance = new PageContextFactory();
        }
        return instance;
    }

    public synchronized void init() {
        DaoSession session = Db.getDaoSession();
        // 元数据可能被页面包的 SQL 改过，不用会话缓存的实体
        session.getPageTableDao().detachAll();
        session.getPageColumnDao().detachAll();
        // Insertion order follows the PAGE_TABLE Sort order, so each page's table list, and
        // therefore its sub-table order, matches Sort.
        Map<String, List<Table>> pages = new LinkedHashMap<>();
        for (PageTable pageTable : session.getPageTableDao().queryBuilder()
                .orderAsc(PageTableDao.Properties.Sort).list()) {
            String key = key(pageTable.getNamespace(), pageTable.getPageName());
            if (!pages.containsKey(key)) {
                pages.put(key, new ArrayList<Table>());
            }
            // One column query per table, with columns in Sort order, which becomes the column
            // order of the generated SQL.
            pages.get(key).add(new Table(pageTable, session.getPageColumnDao().queryBuilder()
                    .where(PageColumnDao.Properties.TableId.eq(pageTable.getId()))
                    .orderAsc(PageColumnDao.Properties.Sort).list()));
        }
        Map<String, PageContext> contexts = new HashMap<>();
        for (Map.Entry<String, List<Table>> page : pages.entrySet()) {
            contexts.put(page.getKey(), new PageContext(page.getValue()));
        }
        // The new map replaces the old one only after every page is built, so an exception partway
        // through leaves the previous cache in use.
        pageContexts = contexts;
    }

    /**
     * 缓存中没有时重新读取一次，仍没有则抛出异常
     */
    public synchronized PageContext getPageContext(String namespace, String pageName) {
        PageContext pageContext = pageContexts.get(key(namespace, pageName));
        if (pageContext == null) {
            // A page added since the last load is found after this one reload; a second miss
            // throws below.
            init();
            pageContext = pageContexts.get(key(namespace, pageName));
        }
        if (pageContext == null) {
            throw new IllegalStateException("没有页面元数据：" + namespace + "/" + pageName);
        }
        return pageContext;
    }

    private static String key(String namespace, String pageName) {
        // For example, namespace "ns" and page "edit" give "ns/edit"; a null part appears as
        // "null".
        return namespace + "/" + pageName;
    }
}
