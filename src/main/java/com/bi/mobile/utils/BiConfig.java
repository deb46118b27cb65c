/*
 * Holds process-wide settings: base URL, index page path, debug and online flags, storage folders
 * and a flag for a visible download. The single instance is created lazily under double-checked
 * locking. That first creation fills default web, APK and general file folders from the
 * application files directory and external storage. Setters return the shared instance for
 * chaining. Path setters ignore blank values, so defaults survive empty input. The path fields are
 * static, so they are shared whether reached through the instance or the class.
 */
package com.bi.mobile.utils;

import android.os.Environment;

import com.bi.mobile.app.BIApplication;

import java.io.File;

/**
 * 配置URL、页面路径和文件路径
 */
public class BiConfig {
    private String baseUrl = "";
    private String indexHtmlPath = "";
    private boolean isDebug = false;
    private boolean noCheckVervison = false;
    private boolean isOnline = false;
    private static String apkFilePath = "";
    private static String filePath = "";
    private static boolean isDownloadShowing;

    public BiConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Returns the shared instance, which is this object, because only getInstance calls the
        // private constructor.
        return biConfig;
    }

    public BiConfig setIndexHtmlPath(String indexHtmlPath) {
        this.indexHtmlPath = indexHtmlPath;
        return biConfig;
    }

    /**
     * Static field, set through an instance method.
     */
    private static String webFilePath = "";

    public BiConfig setWebFilePath(String webFilePath) {
        // A blank argument leaves the current or default folder in place.
        if (StringUtils.isNotBlank(webFilePath)) {

            BiConfig.webFilePath = webFilePath;
        }
        return biConfig;
    }

    public static String getApkFilePath() {
        return apkFilePath;
    }

    /**
     * If this runs before getInstance, it returns null and the value is later overwritten by the
     * default. getInstance must therefore come first.
     */
    public static BiConfig setApkFilePath(String apkFilePath) {
        if (StringUtils.isNotBlank(apkFilePath)) {
            BiConfig.apkFilePath = apkFilePath;
        }
        return biConfig;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static BiConfig setFilePath(String filePath) {
        if (StringUtils.isNotBlank(filePath)) {
            BiConfig.filePath = filePath;
        }
        return biConfig;
    }

    public BiConfig isDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return biConfig;
    }

    public BiConfig isOnline(boolean isOnline) {
        this.isOnline = isOnline;
        return biConfig;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getWebFilePath() {
        return webFilePath;
    }

    public String getIndexHtmlPath() {
        return indexHtmlPath;
    }

    public boolean isNoCheckVervison() {
        return noCheckVervison;
    }

    public BiConfig setNoCheckVervison(boolean noCheckVervison) {
        this.noCheckVervison = noCheckVervison;
        return biConfig;
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BiConfig biConfig = null;

    private BiConfig() {
    }

    public static BiConfig getInstance() {
        if (biConfig == null) {
            synchronized (BiConfig.class) {
                if (biConfig == null) {
                    biConfig = new BiConfig();
                    // Defaults look like "<filesDir>/webfiles",
                    // "<external>/data/<package>/apkfiles" and
                    // "<external>/data/<package>/normalfiles".
                    webFilePath = BIApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "webfiles";
                    apkFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data" + File.separator + BIApplication.getInstance().getPackageName() + File.separator + "apkfiles";
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data" + File.separator + BIApplication.getInstance().getPackageName() + File.separator + "normalfiles";
                }
            }
        }
        return biConfig;
    }

    //是否有正在下载的文件
    public static boolean isDownloadShowing() {
        return isDownloadShowing;
    }

    public static void setDownloadShowing(boolean downloadShowing) {
        isDownloadShowing = downloadShowing;
    }

}
