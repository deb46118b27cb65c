/*
 * Describes one download for ZipUtil. The url, target dir and zip/apk choice are fixed at
 * construction. ZipUtil reads the optional password only when it unzips a zip package, and ignores
 * dir for an apk.
 */
package com.bi.mobile.syn;

/**
 * 一次下载任务：url 为下载地址（相对地址按 baseUrl 补全），zip 包解压到 dir，apk 只下载
 */
public class LoadZipFile {
    private final String url;
    private final String dir;
    private final boolean isZip;
    /**
     * Null or blank means ZipUtil extracts the package without a password.
     */
    private String password;
    private String project;
    private String indexPath;

    public LoadZipFile(String url, String dir, boolean isZip) {
        this.url = url;
        this.dir = dir;
        this.isZip = isZip;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public boolean isZip() {
        return isZip;
    }

    public String getPassword() {
        return password;
    }

    /**
     * zip 包的解压密码，为空时按无密码解压
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }
}
