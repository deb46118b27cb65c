/*
 * Holds one application version entry from the version service file, in plain fields with getters
 * and setters. type is a String, so the codes in the class comment must be compared as "0", "1"
 * and "2", not as numbers. apkInstall is a primitive int and reads 0 when the JSON lacks it.
 */
package com.bi.mobile.models;

/**
 * 版本服务文件中的版本信息，本地保存最近一次更新的版本（VERSION 表）
 * type: 0 zip 包，1 apk，2 zip 或 apk（由 apkInstall 决定）
 */
public class Version {
    private Long id;
    private String version;
    /**
     * Compare with "1", not 1, because the value is kept as text; a missing type reads as null.
     */
    private String type;
    private String path;
    private String zipPath;
    private String apkPath;
    /**
     * A primitive int, so an absent value parses as 0 and cannot be told apart from an explicit 0.
     */
    private int apkInstall;
    /**
     * Stored exactly as received; nothing here uses it.
     */
    private String zipPasswd;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public int getApkInstall() {
        return apkInstall;
    }

    public void setApkInstall(int apkInstall) {
        this.apkInstall = apkInstall;
    }

    public String getZipPasswd() {
        return zipPasswd;
    }

    public void setZipPasswd(String zipPasswd) {
        this.zipPasswd = zipPasswd;
    }
}
