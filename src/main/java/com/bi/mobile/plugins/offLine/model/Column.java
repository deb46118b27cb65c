/*
 * Maps one table column to its SQL name and its page JSON key. getJsonKey gives the flat key, and
 * a column with a double key is instead read from the group object at getDoubleJsonKey under
 * getDoubleJsonChildKey.
 */
package com.bi.mobile.plugins.offLine.model;

import com.bi.mobile.utils.StringUtils;

/**
 * 表的一列。页面 JSON 的键为 "表名.列名"，只有 _id 用原名；
 * 双列组的列在 JSON 里是 "表名.组名" 下对象的子键
 */
public class Column {
    private final String tableName;
    private final String name;
    private final String doubleKey;
    private final String doubleChildKey;

    public Column(String tableName, String name, String doubleKey, String doubleChildKey) {
        this.tableName = tableName;
        this.name = name;
        this.doubleKey = doubleKey;
        this.doubleChildKey = doubleChildKey;
    }

    public String getName() {
        return name;
    }

    public String getJsonKey() {
        // Example: table "T2" and column "QTY" give "T2.QTY", while "_id" stays "_id".
        return "_id".equals(name) ? name : tableName + "." + name;
    }

    public boolean isDouble() {
        return StringUtils.isNotBlank(doubleKey);
    }

    public String getDoubleKey() {
        return doubleKey;
    }

    public String getDoubleJsonKey() {
        // All columns of one group share this key; for example, table "T2" and group "g" give
        // "T2.g".
        return tableName + "." + doubleKey;
    }

    public String getDoubleJsonChildKey() {
        return doubleChildKey;
    }
}
