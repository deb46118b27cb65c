/*
 * Holds one page table's metadata and turns a JSON row into parameterized SQL. The public
 * constructor builds the column list once, with the primary key first, then the foreign key for a
 * sub table, then the page columns. withRow makes a copy that shares those columns but is bound to
 * one row, and only such copies can answer getPkValue, isDeleted and buildSqlPara. sortRow
 * normalizes a raw page row before binding, and primarySql/foreignSql read rows back with the
 * columns in the same order.
 */
package com.bi.mobile.plugins.offLine.model;

import android.text.TextUtils;

import com.bi.mobile.dao.SqlPara;
import com.bi.mobile.dream_http.entity.WebService.PageColumn;
import com.bi.mobile.dream_http.entity.WebService.PageTable;
import com.bi.mobile.plugins.offLine.JSONUtil;
import com.bi.mobile.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 页面的一张表（PAGE_TABLE + PAGE_COLUMN），SQL 按元数据的列拼出，值都走参数。
 * 列依次为主键、外键（子表）、其余列。withRow 得到绑定一行 JSON 的副本，供 buildSqlPara 写入
 */
public class Table {

    /** 子表行的删除标记 */
    public static final String DELETED = "_deleted";

    private final String name;
    private final boolean mainTable;
    private final Column pk;
    private final Column fk;
    private final List<Column> columns = new ArrayList<>();
    /**
     * Set by PageContext on sub tables; a withRow copy takes the value current when the copy is
     * made.
     */
    private String primaryAlias;
    /**
     * Null on the metadata instance; only withRow sets it.
     */
    private JSONObject row;

    public Table(PageTable pageTable, List<PageColumn> pageColumns) {
        name = pageTable.getTableName();
        mainTable = pageTable.getMainTable();
        pk = new Column(name, pageTable.getPkName(), null, null);
        columns.add(pk);
        fk = mainTable ? null : new Column(name, pageTable.getFkName(), null, null);
        if (fk != null) {
            columns.add(fk);
        }
        for (PageColumn c : pageColumns) {
            // A page column named like the primary or foreign key is skipped, so each key column
            // appears once, at the front.
            if (!c.getColumnName().equals(pk.getName()) && (fk == null || !c.getColumnName().equals(fk.getName()))) {
                columns.add(new Column(name, c.getColumnName(), c.getDoubleKey(), c.getDoubleChildKey()));
            }
        }
    }

    private Table(Table table, JSONObject row) {
        name = table.name;
        mainTable = table.mainTable;
        pk = table.pk;
        fk = table.fk;
        // The Column objects are shared with the source and only the list is new, so the copy's
        // column order matches the original's.
        columns.addAll(table.columns);
        primaryAlias = table.primaryAlias;
        this.row = row;
    }

    public Table withRow(JSONObject row) {
        return new Table(this, row);
    }

    public String getName() {
        return name;
    }

    public boolean isMainTable() {
        return mainTable;
    }

    public String getPkJsonKey() {
        return pk.getJsonKey();
    }

    /**
     * 子表：主表行里主键值的键
     */
    public String getPrimaryAlias() {
        return primaryAlias;
    }

    public void setPrimaryAlias(String primaryAlias) {
        this.primaryAlias = primaryAlias;
    }

    public String getJsonForeignKey() {
        // For sub tables only, since fk is null on a main table.
        return fk.getJsonKey();
    }

    public String getPkValue() {
        return JSONUtil.getString(row, pk.getJsonKey());
    }

    public boolean isDeleted() {
        // Needs a row bound through withRow.
        return row.optBoolean(DELETED);
    }

    /**
     * 双列组：组名 -> 组内各列，按列序
     */
    public Map<String, List<Column>> getDoubleColumnMap() {
        // The LinkedHashMap keeps the order in which groups are first seen. For example, columns
        // A(g), B and C(g) give {g: [A, C]}.
        Map<String, List<Column>> map = new LinkedHashMap<>();
        for (Column c : columns) {
            if (c.isDouble()) {
                if (!map.containsKey(c.getDoubleKey())) {
                    map.put(c.getDoubleKey(), new ArrayList<Column>());
                }
                map.get(c.getDoubleKey()).add(c);
            }
        }
        return map;
    }

    public SqlPara primarySql(JSONObject data) {
        // For columns ID, PID and QTY on T2 this gives "SELECT ID, PID, QTY FROM T2 WHERE ID = ?",
        // bound to data's primary key value, or to null when that key is absent.
        return select(pk).addPara(JSONUtil.getString(data, pk.getJsonKey()));
    }

    public SqlPara foreignSql(JSONObject data) {
        // The same select filtered on the foreign key column, bound to data's value under the
        // foreign key JSON key.
        return select(fk).addPara(JSONUtil.getString(data, fk.getJsonKey()));
    }

    private SqlPara select(Column where) {
        List<String> names = new ArrayList<>();
        for (Column c : columns) {
            names.add(c.getName());
        }
        return new SqlPara("SELECT " + TextUtils.join(", ", names) + " FROM " + name
                + " WHERE " + where.getName() + " = ?");
    }

    public SqlPara buildSqlPara() {
        return buildSqlPara(true);
    }

    /**
     * 删除标记的行被删除，其余行写入。isSync 为 true（页面保存）时覆盖已有行；
     * 为 false（服务端数据缓存到本地）时已有行不动，本地的修改优先
     */
    public SqlPara buildSqlPara(boolean isSync) {
        if (isDeleted()) {
            // Only the primary key is bound; the other columns of a deleted row are not read.
            return new SqlPara("DELETE FROM " + name + " WHERE " + pk.getName() + " = ?").addPara(getPkValue());
        }
        List<String> names = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        for (Column c : columns) {
            names.add(c.getName());
            marks.add("?");
        }
        // Example: "INSERT OR REPLACE INTO T2 (ID, PID, QTY) VALUES (?, ?, ?)". IGNORE keeps an
        // existing row with the same key unchanged.
        SqlPara sqlPara = new SqlPara("INSERT OR " + (isSync ? "REPLACE" : "IGNORE") + " INTO " + name
                + " (" + TextUtils.join(", ", names) + ") VALUES (" + TextUtils.join(", ", marks) + ")");
        for (Column c : columns) {
            // Values are added in the same column order as the names, so each ? matches its
            // column.
            sqlPara.addPara(value(c));
        }
        return sqlPara;
    }

    /**
     * 双列组的列：组下各对象的子键值以 '^' 连接，都没有时为 null
     */
    private Object value(Column column) {
        if (!column.isDouble()) {
            Object value = row.opt(column.getJsonKey());
            // A JSON null becomes a Java null so that SQL NULL is bound.
            return value == JSONObject.NULL ? null : value;
        }
        Object group = row.opt(column.getDoubleJsonKey());
        // A single object is wrapped as a one-element array, so one object and an array of objects
        // go through the same loop.
        JSONArray items = group instanceof JSONArray ? (JSONArray) group : new JSONArray().put(group);
        List<String> parts = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < items.length(); i++) {
            String part = JSONUtil.getString(items.optJSONObject(i), column.getDoubleJsonChildKey());
            found |= part != null;
            parts.add(part == null ? "" : part);
        }
        // Example: [{a:"1"}, {a:"2"}, {}] with child key a gives "1^2^", keeping an empty slot per
        // object, while no a in any object gives null.
        return found ? TextUtils.join("^", parts) : null;
    }

    /**
     * 按列序取出本表的键（双列组的键在后），主键为空时生成，子表行写入主表主键值，删除标记保留
     */
    public JSONObject sortRow(JSONObject source, String mainPkValue) throws JSONException {
        JSONObject sorted = new JSONObject();
        String pkValue = JSONUtil.getString(source, pk.getJsonKey());
        // A blank or missing key gets a random UUID, so a new row always has a primary key before
        // any sub row needs it.
        sorted.put(pk.getJsonKey(), StringUtils.isBlank(pkValue) ? UUID.randomUUID().toString() : pkValue);
        if (fk != null) {
            // Sub rows always take the main row's key value, replacing whatever foreign key the
            // source held.
            sorted.put(fk.getJsonKey(), mainPkValue);
        }
        for (Column c : columns) {
            // has() skips the primary and foreign keys already written, so source values never
            // override them. A key that is missing in the source is not added.
            if (!c.isDouble() && !sorted.has(c.getJsonKey())) {
                sorted.put(c.getJsonKey(), source.opt(c.getJsonKey()));
            }
        }
        for (List<Column> group : getDoubleColumnMap().values()) {
            // Every column of a group shares one JSON key, so the first column stands for the
            // group and the group value is copied unchanged.
            String key = group.get(0).getDoubleJsonKey();
            sorted.put(key, source.opt(key));
        }
        if (source.optBoolean(DELETED)) {
            // Only a true flag is carried over; a false or absent flag leaves the key out.
            sorted.put(DELETED, true);
        }
        return sorted;
    }
}
