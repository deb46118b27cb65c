/*
 * Callbacks for one download: start, progress in two forms, the final file path, or an error
 * message.
 */
package com.bi.mobile.utils;

/**
 * 下载进度回调，都在主线程
 */
public interface DownloadListener {

    void inProgress(int progress, long current, long total);

    void onProgress(int progress);

    void onFinish(String file);

    void onStart();

    void onFailure(String error);
}
