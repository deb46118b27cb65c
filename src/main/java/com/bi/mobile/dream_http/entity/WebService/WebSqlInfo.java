/*
 * Holds one SQL statement shipped with a page package, with its own id and the versionId it came
 * with. It only carries values and does not run anything.
 */
package com.bi.mobile.dream_http.entity.WebService;

/**
 * 页面包附带的 SQL，执行后记入 WEB_SQL_INFO 表，同一 id 不再执行
 */
public class WebSqlInfo {
    private String id;
    private String versionId;
    private String sql;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
