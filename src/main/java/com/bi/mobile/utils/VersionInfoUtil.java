/*
 * Checks a remote version file for a newer apk or newer page packages and reports a result code
 * through VersionCallback. checkApkVersion compares the file's apk version with the installed
 * versionName, then downloads the apk and starts installing it. checkPagerVersion compares each
 * page entry with the VERSION_INFO row of the same id and passes the newer ones to updatePager.
 * updatePager downloads them one at a time and calls savePager after each download; it moves on
 * only when savePager returns 0, so the first failure ends the run. compareVersion is shared by
 * both checks.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bi.mobile.dao.Db;
import com.bi.mobile.dao.greendao.DaoSession;
import com.bi.mobile.dao.greendao.VersionInfoDao;
import com.bi.mobile.dao.greendao.WebSqlInfoDao;
import com.bi.mobile.dream_http.entity.WebService.VersionInfo;
import com.bi.mobile.dream_http.entity.WebService.WebSqlInfo;
import com.bi.mobile.http.HttpServiceManager;
import com.bi.mobile.models.HttpModel;
import com.bi.mobile.models.Version;
import com.bi.mobile.syn.LoadZipFile;
import com.bi.mobile.syn.ZipFileDialog;
import com.bi.mobile.syn.ZipUtil;

import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * apk 与页面包的版本检查。
 * 回调码：1 有数据并更新完成，2 无更新，3 版本信息获取失败，4 下载或解压失败，5 SQL 执行失败，6 保存版本信息失败
 */
public class VersionInfoUtil {
    private static final String TAG = "VersionInfoUtil";

    public interface VersionCallback {
        void onCallback(int resultCode);
    }

    /**
     * 版本文件的 type 为 1 或 2 且版本比已安装的新时，下载 apk 到 apk 目录的 dafa.apk 并安装；
     * 8.0 以上未允许安装时先打开设置页（请求码 1），授权后由 BaseActivity.onActivityResult 安装
     */
    public static void checkApkVersion(final Activity activity, final VersionCallback callback) {
        HttpServiceManager.getVersion(new HttpServiceManager.HttpCallback() {
            @Override
            public void success(HttpModel model) {
                // A null model, or one without version data, counts as a failed fetch (3), the
                // same as an HTTP error.
                Version version = model == null ? null : model.getVersion();
                if (version == null) {
                    callback.onCallback(3);
                    return;
                }
                // && binds tighter than ||, so there is no update (2) when the type is neither "1"
                // nor "2", or when the remote version is not newer. If getVersionName returns
                // null, the installed version compares as 0, so any remote version with a non-zero
                // part counts as newer.
                if (!"1".equals(version.getType()) && !"2".equals(version.getType())
                        || compareVersion(version.getVersion(), getVersionName(activity)) <= 0) {
                    callback.onCallback(2);
                    return;
                }
                // apkPath is used when it is not blank; otherwise path is used.
                String apkPath = StringUtils.isNotBlank(version.getApkPath()) ? version.getApkPath() : version.getPath();
                // Every download uses this same file name under the apk directory.
                final File file = new File(BiConfig.getApkFilePath(), "dafa.apk");
                ZipUtil.getInstance().download(activity, HttpServiceManager.getUrl(apkPath), file, new ZipFileDialog.ZipCallBack() {
                    @Override
                    public void onSuccess(int download) {
                        // canRequestPackageInstalls exists only from API 26, so the SDK check must
                        // come first; on older systems the apk is installed directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                            SystemUtil.startInstallPermissionSettingActivity(activity);
                        } else {
                            SystemUtil.installApk(activity, file);
                        }
                        // Code 1 is sent as soon as the install or the settings page has been
                        // started, not when the install finishes.
                        callback.onCallback(1);
                    }

                    @Override
                    public void onFail(int download) {
                        // The download's own int is not passed on; every download failure reports
                        // 4.
                        callback.onCallback(4);
                    }
                });
            }

            @Override
            public void error(HttpServiceManager.HttpError error) {
                callback.onCallback(3);
            }
        });
    }

    /**
     * 版本文件的 pageVersions 与本地 VERSION_INFO 表比较，较新的页面包逐个下载解压到页面目录、执行 SQL、保存版本
     */
    public static void checkPagerVersion(final Activity activity, final VersionCallback callback) {
        HttpServiceManager.getVersion(new HttpServiceManager.HttpCallback() {
            @Override
            public void success(HttpModel model) {
                // A missing pageVersions list is treated like a failed fetch, whereas an empty
                // list leads to code 2.
                if (model == null || model.getPageVersions() == null) {
                    callback.onCallback(3);
                    return;
                }
                VersionInfoDao dao = Db.getDaoSession().getVersionInfoDao();
                List<VersionInfo> updates = new ArrayList<>();
                for (VersionInfo info : model.getPageVersions()) {
                    // Looks up the local row by the remote entry's id. Example: remote 1.2.10
                    // against local 1.2.9 is newer and queued, while 1.2 against 1.2.0 is equal
                    // and skipped.
                    VersionInfo local = dao.load(info.getId());
                    if (local == null || compareVersion(info.getVersion(), local.getVersion()) > 0) {
                        updates.add(info);
                    }
                }
                if (updates.isEmpty()) {
                    callback.onCallback(2);
                } else {
                    // updates is not empty here, so at least one download runs before code 1 can
                    // be sent.
                    updatePager(activity, updates, 0, callback);
                }
            }

            @Override
            public void error(HttpServiceManager.HttpError error) {
                callback.onCallback(3);
            }
        });
    }

    private static void updatePager(final Activity activity, final List<VersionInfo> list, final int index, final VersionCallback callback) {
        // Reached only after every earlier entry has downloaded and saved with code 0.
        if (index == list.size()) {
            callback.onCallback(1);
            return;
        }
        final VersionInfo info = list.get(index);
        LoadZipFile zipFile = new LoadZipFile(info.getPath(), BiConfig.getInstance().getWebFilePath(), true);
        ZipUtil.getInstance().downloadZipFile(activity, zipFile, new ZipFileDialog.ZipCallBack() {
            @Override
            public void onSuccess(int download) {
                int code = savePager(info);
                if (code == 0) {
                    // Recursing from the success callback keeps the downloads strictly one after
                    // another. Packages saved before a later failure stay saved.
                    updatePager(activity, list, index + 1, callback);
                } else {
                    callback.onCallback(code);
                }
            }

            @Override
            public void onFail(int download) {
                callback.onCallback(4);
            }
        });
    }

    /**
     * 在一个事务里执行未执行过的 SQL（记入 WEB_SQL_INFO），再保存版本；返回 0 成功，5 SQL 失败，6 保存版本失败
     */
    private static int savePager(VersionInfo info) {
        DaoSession session = Db.getDaoSession();
        // An entry without SQL skips the transaction and only saves its version.
        if (info.getSqls() != null) {
            WebSqlInfoDao sqlDao = session.getWebSqlInfoDao();
            Database db = session.getDatabase();
            // All statements of one package commit together. If one throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back both the
            // statements and their WEB_SQL_INFO rows.
            db.beginTransaction();
            try {
                for (WebSqlInfo sql : info.getSqls()) {
                    // A statement whose id is already in WEB_SQL_INFO ran before and is skipped,
                    // so retrying a package does not repeat it.
                    if (sqlDao.load(sql.getId()) == null) {
                        db.execSQL(sql.getSql());
                        // Links the recorded statement to the package it came with.
                        sql.setVersionId(info.getId());
                        sqlDao.insert(sql);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogHelper.e(TAG, "SQL执行失败:" + e.getMessage());
                // The finally block ends the transaction before this value is returned.
                return 5;
            } finally {
                db.endTransaction();
            }
        }
        try {
            // insertOrReplace lets a newer package overwrite the row with the same id. This runs
            // after the commit, so if it fails (6) the SQL stays applied and recorded. The next
            // check then finds the old version and retries the package without running the SQL
            // again.
            session.getVersionInfoDao().insertOrReplace(info);
        } catch (Exception e) {
            LogHelper.e(TAG, "保存版本信息失败:" + e.getMessage());
            return 6;
        }
        return 0;
    }

    /**
     * 按 . 分段逐段比较数字，缺少的段按 0；返回正数表示 v1 较新
     */
    public static int compareVersion(String v1, String v2) {
        // A null version has no parts and so compares equal to "0". split drops trailing empty
        // strings, so "1." has one part.
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? toNumber(a[i]) : 0;
            long y = i < b.length ? toNumber(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toNumber(String part) {
        // Non-digits are removed before parsing, so "10b" gives 10, "1a2" gives 12 and "rc" gives
        // 0. A digit run too long for a long makes parseLong throw NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public static String getVersionName(Context context) {
        try {
            // Returns the versionName of the installed package, or null when the lookup fails;
            // compareVersion treats that null as version 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, e.getMessage());
            return null;
        }
    }
}
