/*
 * Holds one page-package version entry, read from the version service file as part of
 * HttpModel.pageVersions. sqls has a getter but no setter, so it is filled only when the JSON is
 * parsed, and it stays null when the entry has no sqls.
 */
package com.bi.mobile.dream_http.entity.WebService;

import java.util.List;

/**
 * 页面包版本（VERSION_INFO 表）；sqls 随版本文件下发，不入此表
 */
public class VersionInfo {
    private String id;
    private String version;
    private String path;
    private List<WebSqlInfo> sqls;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<WebSqlInfo> getSqls() {
        return sqls;
    }
}
