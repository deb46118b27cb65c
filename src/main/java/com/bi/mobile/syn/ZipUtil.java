/*
 * Downloads apk files and zip packages with a progress dialog, then unzips the packages on a
 * worker thread. downloadZipFile wraps download: it maps download success to APK_DONE for an apk,
 * or starts extraction for a zip and reports ZIP_DONE or UNZIP_FAIL through post. A download
 * failure always arrives as DOWN_FAIL. The instance holds no state, so the singleton only provides
 * one shared access point.
 */
package com.bi.mobile.syn;

import android.app.Activity;

import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.HttpServiceManager;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.FileHelper;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;
import com.bi.mobile.utils.StringUtils;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * 下载 zip 包（解压）或 apk，下载时显示 ZipFileDialog，回调在主线程
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";
    public static final int APK_DONE = 1;
    public static final int DOWN_FAIL = 2;
    public static final int ZIP_DONE = 3;
    public static final int UNZIP_FAIL = 4;

    private static ZipUtil instance;

    public static synchronized ZipUtil getInstance() {
        if (instance == null) {
            instance = new ZipUtil();
        }
        return instance;
    }

    /**
     * zip 包先下载到缓存目录，解压到 dir 后删除；apk 下载到 <应用存储目录>/apk/，文件名取自 url
     */
    public void downloadZipFile(Activity activity, final LoadZipFile zipFile, final ZipFileDialog.ZipCallBack callBack) {
        String url = HttpServiceManager.getUrl(zipFile.getUrl());
        // The file name is the text after the last '/'. For example, ".../pkg/app.zip" gives
        // "app.zip", and a url without '/' is used whole because lastIndexOf returns -1.
        String name = url.substring(url.lastIndexOf("/") + 1);
        final File target = zipFile.isZip() ? new File(activity.getCacheDir(), name)
                : new File(FileHelper.getAppStorageDirectory(activity) + "/apk", name);
        download(activity, url, target, new ZipFileDialog.ZipCallBack() {
            @Override
            public void onSuccess(int download) {
                // An apk is finished once downloaded, and the code from download is ignored.
                if (!zipFile.isZip()) {
                    callBack.onSuccess(APK_DONE);
                    return;
                }
                // Extraction runs off the calling thread, and its result is handed back through
                // post.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = unzip(target, zipFile.getDir(), zipFile.getPassword());
                        // The cached archive is deleted whether or not extraction succeeded.
                        target.delete();
                        post(callBack, ok, ok ? ZIP_DONE : UNZIP_FAIL);
                    }
                }).start();
            }

            @Override
            public void onFail(int download) {
                callBack.onFail(download);
            }
        });
    }

    /**
     * 带进度对话框把 url 下载到 target：成功 onSuccess(APK_DONE)，失败 onFail(DOWN_FAIL)
     */
    public void download(Activity activity, String url, final File target, final ZipFileDialog.ZipCallBack callBack) {
        final ZipFileDialog dialog = new ZipFileDialog(activity);
        dialog.show();
        // Set while the dialog is up and cleared on both finish and failure, so the flag never
        // stays on after a download ends.
        BiConfig.setDownloadShowing(true);
        HttpPhManager.download(url, target, new DownloadListener() {
            @Override
            public void inProgress(int progress, long current, long total) {
            }

            @Override
            public void onProgress(int progress) {
                dialog.setProgress(progress);
            }

            @Override
            public void onFinish(String file) {
                dialog.dismiss();
                BiConfig.setDownloadShowing(false);
                // Always APK_DONE, even for a zip archive; downloadZipFile decides the final code
                // itself.
                callBack.onSuccess(APK_DONE);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String error) {
                dialog.dismiss();
                BiConfig.setDownloadShowing(false);
                callBack.onFail(DOWN_FAIL);
            }
        });
    }

    /**
     * 用 zip4j 解压，password 为空时不用密码；不是 zip 文件或密码错误返回 false
     */
    public static boolean unzip(File file, String dir, String password) {
        // try-with-resources closes the archive on both paths.
        try (ZipFile zip = StringUtils.isBlank(password) ? new ZipFile(file) : new ZipFile(file, password.toCharArray())) {
            zip.extractAll(dir);
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "解压失败:" + e.getMessage());
            return false;
        }
    }

    private void post(final ZipFileDialog.ZipCallBack callBack, final boolean ok, final int download) {
        // The callback is dispatched through Retrofit's callback executor rather than the worker
        // thread, the same executor Retrofit uses for its own callbacks, so the result reaches
        // callers like a download callback does.
        RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess(download);
                } else {
                    callBack.onFail(download);
                }
            }
        });
    }
}
