/*
 * Opens the system page where the user lets this app install unknown apps, and hands an apk file
 * on to AppUtil.install.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * 安装 apk 及“允许安装未知应用”设置页
 */
public class SystemUtil {
    /**
     * 设置页的请求码，返回时由 BaseActivity.onActivityResult 处理
     */
    public static final int INSTALL_PERMISSION_CODE = 1;

    public static void startInstallPermissionSettingActivity(Activity activity) {
        // The package: URI opens the setting for this app alone rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, INSTALL_PERMISSION_CODE);
    }

    public static void installApk(Activity activity, File file) {
        AppUtil.install(activity, file);
    }
}
