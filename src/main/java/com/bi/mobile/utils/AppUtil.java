/*
 * Checks the server's version record and, when an update applies, downloads a zip or APK and then
 * restarts the app or opens the installer. HttpServiceManager.getVersion supplies the record,
 * VersionManager decides whether it is newer, and the update type picks the download URL for a
 * LoadZipFile. ZipUtil then runs the download and reports back through ZipCallBack. The optional
 * ICallback receives false on every failure path and true only when no update is needed and a
 * version is already stored; after a started update it is not called.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bi.mobile.activity.SynActivity;
import com.bi.mobile.dao.manager.VersionManager;
import com.bi.mobile.http.HttpServiceManager;
import com.bi.mobile.models.HttpModel;
import com.bi.mobile.models.Version;
import com.bi.mobile.syn.LoadZipFile;
import com.bi.mobile.syn.ZipFileDialog;
import com.bi.mobile.syn.ZipUtil;
import com.dsfa.hybridmobilelib.BuildConfig;

import java.io.File;

public class AppUtil {
    /**
     * Overload with no completion callback, so the outcome shows only through toasts, restarts or
     * the installer.
     */
    public static void synVersion(final Activity activity) {
        synVersion(activity, null);
    }

    public static void synVersion(final Activity activity,final ICallback iCallback) {
        HttpServiceManager.getVersion(new HttpServiceManager.HttpCallback() {
            @Override
            public void success(HttpModel model) {
                // A null model means the version data could not be read, so the caller gets false
                // and nothing is downloaded.
                if (model == null) {
                    LogHelper.e("AppUtil", "读取配置文件异常");
                    if (iCallback!=null) iCallback.call(false);
                    return;
                }
                final Version version = model.getVersion();
                Version appVersion = VersionManager.getInstance().getVersion();
                // With no update due, a missing stored version forces a relaunch, while an
                // existing one is reported to the caller as up to date.
                if (!VersionManager.getInstance().isUpdate(activity,version)) {
                    if (appVersion == null) {
                        // The check compares simple class names: the sync screen starts the launch
                        // intent with CLEAR_TOP and finishes itself, and any other activity
                        // restarts the whole app.
                        if (SynActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                        } else {
                            RestartAPPTool.restartAPP(activity);
                        }
                    } else {
                        if (iCallback!=null) iCallback.call(true);
                    }
                    return;
                }
                // In the new download mode, type "2" is rewritten from the stored install flag.
                // For example, apkInstall 1 turns it into "1" (APK), and apkInstall 2 with a zip
                // path turns it into "0" (zip). Any other case keeps "2".
                if (BuildConfig.NEW_DOWN_TYPE) {
                    if (version.getType().equals("2")) {
                        if (appVersion.getApkInstall() == 1) {
                            version.setType("1");
                        } else if (appVersion.getApkInstall() == 2) {
                            if (!TextUtils.isEmpty(version.getZipPath())) {
                                version.setType("0");
                            }
                        }
                    }
                }
                // The generic path is the fallback: each type replaces it only with a non-empty
                // zip or APK path, so a blank one leaves getPath() in use.
                String downPath = version.getPath();
                if (version.getType().equals("0")) {//zip文件
                    if (!TextUtils.isEmpty(version.getZipPath())) {
                        downPath = version.getZipPath();
                    }
                } else if (version.getType().equals("1")) {
                    if (!TextUtils.isEmpty(version.getApkPath())) {
                        downPath = version.getApkPath();
                    }
                } else if (version.getType().equals("2")) {
                    if (!TextUtils.isEmpty(version.getApkPath())) {
                        downPath = version.getApkPath();
                    }
                }
                // The files directory is the destination. The third argument is true only for type
                // "0".
                LoadZipFile zipFile = new LoadZipFile(downPath, activity.getFilesDir().getAbsolutePath(), "0".equals(version.getType()));
                // Password, a fixed project name and the index path are set only in the new
                // download mode.
                if (BuildConfig.NEW_DOWN_TYPE) {
                    zipFile.setPassword(version.getZipPasswd());
                    zipFile.setProject("cn.dreamit.esurvey");
                    zipFile.setIndexPath(activity.getFilesDir().getAbsolutePath());

                }
                try {
                    ZipUtil.getInstance().downloadZipFile(activity, zipFile, new ZipFileDialog.ZipCallBack() {
                        @Override
                        public void onSuccess(int download) {
                            // Only ZIP_DONE leads to saving the version and restarting. Other
                            // success codes can, at most, start an APK install.
                            if (download == ZipUtil.ZIP_DONE) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Waits 300 ms on a background thread before saving.
                                            // An interrupt only prints the trace, and the save and
                                            // restart still happen.
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // In this method the new version is stored only here,
                                        // after a finished zip download, so a failed download
                                        // keeps the previously stored version.
                                        VersionManager.getInstance().saveVersion(version);
                                        if (SynActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } else {
                                            RestartAPPTool.restartAPP(activity);
                                        }
                                    }
                                }).start();
                            } else {
                                // The installer runs only for type "1". The file name is the last
                                // segment of getPath(): a path ending in "/app.apk" opens "<app
                                // storage>/apk/app.apk".
                                if (download == ZipUtil.APK_DONE && "1".equals(version.getType())) {
                                    install(activity, new File(FileHelper.getAppStorageDirectory(activity) + "/apk/" + version.getPath().substring(version.getPath().lastIndexOf("/") + 1)));
                                }
                            }

                        }

                        @Override
                        public void onFail(int download) {
                            // Download failure: the caller gets false and a toast is shown.
                            if (iCallback!=null) iCallback.call(false);
                            ToastUtils.toast(activity, "更新失败");
                        }
                    });
                }catch (Exception e){
                    // Reached when setting up the download throws. This is handled the same as a
                    // failed download, and the message is also logged under the activity's name.
                    if (iCallback!=null)  iCallback.call(false);
                    ToastUtils.toast(activity,"更新文件配置出错");
                    LogHelper.e(activity.getClass().getSimpleName(), e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void error(HttpServiceManager.HttpError error) {
                // The version request itself failed, for example with no network, so nothing is
                // downloaded.
                if (iCallback!=null)  iCallback.call(false);
                ToastUtils.toast(activity, "获取更新信息失败,请检测网络");

            }
        });
    }

    public static void install(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //第二个参数是manifest里provider的authorities属性
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置intent的类型
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Receives true when the stored version is current, and false on any failure in synVersion.
     */
    public interface ICallback {
        void call(boolean isExist);
    }

}
