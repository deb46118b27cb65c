/*
 * Groups the table metadata of one page with the main table at index 0. It normalizes page JSON
 * through each table's sortRow, splits it into row-bound Table copies for writing, and strips
 * deleted sub-table rows. Each method reads sub-table rows from the array stored under that
 * table's name.
 */
package com.bi.mobile.plugins.offLine;

import com.bi.mobile.plugins.offLine.model.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个页面的表：主表在前，子表按元数据顺序在后。
 * 页面 JSON：主表的列在顶层，子表的行以表名为键的数组
 */
public class PageContext {

    private final List<Table> tableList = new ArrayList<>();

    public PageContext(List<Table> tables) {
        for (Table table : tables) {
            if (table.isMainTable()) {
                // A main table is inserted at the front and sub tables keep their incoming order,
                // which is the PAGE_TABLE sort order from the factory.
                tableList.add(0, table);
            } else {
                tableList.add(table);
            }
        }
        // Runs only after the list is complete, so index 0 already holds the main table when each
        // sub table copies its primary key JSON key.
        for (Table table : tableList) {
            if (!table.isMainTable()) {
                table.setPrimaryAlias(tableList.get(0).getPkJsonKey());
            }
        }
    }

    public List<Table> getTableList() {
        return tableList;
    }

    /**
     * 按元数据整理页面数据：主表的键在前，再是各子表的行；新行生成主键，子表行带上主表主键值
     */
    public JSONObject sortJsonData(JSONObject data) throws JSONException {
        Table main = tableList.get(0);
        // The main table has no foreign key, so no parent value is passed.
        JSONObject sorted = main.sortRow(data, null);
        // Read from the sorted row, not the input, so a UUID generated for a blank main key
        // becomes the foreign key of every sub row.
        String mainPkValue = JSONUtil.getString(sorted, main.getPkJsonKey());
        for (Table table : tableList.subList(1, tableList.size())) {
            JSONArray rows = JSONUtil.getJSONArray(data, table.getName());
            JSONArray sortedRows = new JSONArray();
            // A missing sub-table array still produces an empty array under that table's name.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                sortedRows.put(table.sortRow(rows.getJSONObject(i), mainPkValue));
            }
            sorted.put(table.getName(), sortedRows);
        }
        return sorted;
    }

    /**
     * 每行一个 Table：主表行在前，再是各子表的行
     */
    public List<Table> byJson(JSONObject json) throws JSONException {
        List<Table> rows = new ArrayList<>();
        // Rows are bound as given, so no keys are generated here; a blank primary key stays blank
        // in the SQL built from these copies.
        rows.add(tableList.get(0).withRow(json));
        for (Table table : tableList.subList(1, tableList.size())) {
            JSONArray array = JSONUtil.getJSONArray(json, table.getName());
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(table.withRow(array.getJSONObject(i)));
            }
        }
        return rows;
    }

    /**
     * 去掉子表中带删除标记的行
     */
    public void removeSubTableByDeteted(JSONObject json) throws JSONException {
        for (Table table : tableList.subList(1, tableList.size())) {
            JSONArray array = JSONUtil.getJSONArray(json, table.getName());
            // Walking from the end means that removing index i does not shift indices still to be
            // visited. For example, with flags at 0 and 1 of 3 rows, index 1 and then index 0 are
            // removed. The arrays inside json are edited in place.
            for (int i = array == null ? -1 : array.length() - 1; i >= 0; i--) {
                if (array.getJSONObject(i).optBoolean(Table.DELETED)) {
                    array.remove(i);
                }
            }
        }
    }
}
