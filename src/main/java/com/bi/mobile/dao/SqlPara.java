/*
 * Holds one SQL string and its positional parameters; addPara appends in call order, so the n-th
 * call fills the n-th placeholder, and returns this for chaining.
 */
package com.bi.mobile.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条 SQL 及其参数，值都走参数绑定
 */
public class SqlPara {
    private final String sql;
    private final List<Object> paraList = new ArrayList<>();

    public SqlPara(String sql) {
        this.sql = sql;
    }

    public SqlPara addPara(Object para) {
        paraList.add(para);
        return this;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getPara() {
        return paraList.toArray();
    }
}
