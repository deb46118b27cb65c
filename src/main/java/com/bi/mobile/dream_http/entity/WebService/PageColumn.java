/*
 * Holds one page-column metadata row, linked to its PageTable row through tableId, with plain
 * getters and setters and no logic of its own. For a column group, two columns sharing doubleKey d
 * with doubleChildKey x and y appear in page JSON as d:{x:…, y:…}, and their values are stored
 * together joined by '^'.
 */
package com.bi.mobile.dream_http.entity.WebService;

/**
 * 页面元数据：表的一列（PAGE_COLUMN 表，随页面包的 SQL 写入）。doubleKey 不为空时属于双列组：
 * 同组各列的值以 '^' 连接，页面 JSON 里是 doubleKey 下的对象，本列为对象的 doubleChildKey
 */
public class PageColumn {
    private Long id;
    /** 所属 PAGE_TABLE 的 _id */
    private Long tableId;
    private String columnName;
    /**
     * A null or empty doubleKey marks an ordinary column, and doubleChildKey is then not used.
     */
    private String doubleKey;
    private String doubleChildKey;
    private int sort;

    public PageColumn() {
    }

    /**
     * Arguments are assigned in field order; the boxed id and tableId may be passed as null, while
     * sort is a primitive.
     */
    public PageColumn(Long id, Long tableId, String columnName, String doubleKey, String doubleChildKey, int sort) {
        this.id = id;
        this.tableId = tableId;
        this.columnName = columnName;
        this.doubleKey = doubleKey;
        this.doubleChildKey = doubleChildKey;
        this.sort = sort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDoubleKey() {
        return doubleKey;
    }

    public void setDoubleKey(String doubleKey) {
        this.doubleKey = doubleKey;
    }

    public String getDoubleChildKey() {
        return doubleChildKey;
    }

    public void setDoubleChildKey(String doubleChildKey) {
        this.doubleChildKey = doubleChildKey;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
