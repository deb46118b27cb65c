/*
 * Holds one page-table metadata row with plain getters and setters and no logic. A page's main
 * table has mainTable true and is keyed by pkName. Each child table stores the main row's key
 * value in its fkName column, and PageColumn rows point back here through tableId. For example, a
 * child row whose fkName column holds 42 belongs to the main-table row whose pkName column is 42.
 */
package com.bi.mobile.dream_http.entity.WebService;

/**
 * 页面元数据：页面用到的一张表（PAGE_TABLE 表，随页面包的 SQL 写入）
 */
public class PageTable {
    private Long id;
    /**
     * namespace, pageName and tableName are kept exactly as written by the page package's SQL;
     * nothing here checks or normalizes them.
     */
    private String namespace;
    private String pageName;
    private String tableName;
    /** 主表；其余为子表 */
    private boolean mainTable;
    /** 主键列 */
    private String pkName;
    /** 子表中存主表主键值的列 */
    private String fkName;
    private int sort;

    public PageTable() {
    }

    public PageTable(Long id, String namespace, String pageName, String tableName, boolean mainTable,
                     String pkName, String fkName, int sort) {
        this.id = id;
        this.namespace = namespace;
        this.pageName = pageName;
        this.tableName = tableName;
        this.mainTable = mainTable;
        this.pkName = pkName;
        this.fkName = fkName;
        this.sort = sort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Named getMainTable and not isMainTable, so code that looks up bean-style boolean getters by
     * the "is" prefix will not find it.
     */
    public boolean getMainTable() {
        return mainTable;
    }

    public void setMainTable(boolean mainTable) {
        this.mainTable = mainTable;
    }

    public String getPkName() {
        return pkName;
    }

    public void setPkName(String pkName) {
        this.pkName = pkName;
    }

    public String getFkName() {
        return fkName;
    }

    public void setFkName(String fkName) {
        this.fkName = fkName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
