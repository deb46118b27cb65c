/*
 * Holds one result row as a column-to-value map, with set returning this so calls can be chained.
 */
package com.bi.mobile.dao.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询结果的一行：列名（由 CustomRecordBuilder 决定）到值，按查询的列序
 */
public class Record {
    private final Map<String, Object> columns = new LinkedHashMap<>();

    public Map<String, Object> getColumns() {
        // Returns the live map, not a copy, so changes made by the caller change this Record.
        return columns;
    }

    public Record set(String column, Object value) {
        // Setting an existing column overwrites its value but keeps its original position in the
        // map.
        columns.put(column, value);
        return this;
    }
}
