/*
 * Gson target for the version service file read by HttpServiceManager.getVersion; both fields have
 * only getters and stay null when the JSON lacks them.
 */
package com.bi.mobile.models;

import com.bi.mobile.dream_http.entity.WebService.VersionInfo;

import java.util.List;

/**
 * 版本服务文件：应用版本（zip/apk）与页面包版本列表
 */
public class HttpModel {
    private Version version;
    private List<VersionInfo> pageVersions;

    public Version getVersion() {
        return version;
    }

    public List<VersionInfo> getPageVersions() {
        return pageVersions;
    }
}
