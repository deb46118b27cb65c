/*
 * Modal horizontal progress bar for ZipUtil.download, with its result callback type. It shows
 * progress from 0 to 100.
 */
package com.bi.mobile.syn;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框，ZipUtil 下载时显示，完成或失败后关闭
 */
public class ZipFileDialog extends ProgressDialog {

    public ZipFileDialog(Context context) {
        super(context);
        setTitle("正在下载");
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
        // Not cancelable, so it stays open until ZipUtil dismisses it when the download finishes
        // or fails.
        setCancelable(false);
    }

    /**
     * download：ZipUtil.APK_DONE、ZIP_DONE、DOWN_FAIL、UNZIP_FAIL
     */
    public interface ZipCallBack {
        void onSuccess(int download);

        void onFail(int download);
    }
}
