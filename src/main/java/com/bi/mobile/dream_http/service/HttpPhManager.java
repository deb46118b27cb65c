/*
 * Downloads files with RetrofitTool's raw OkHttp client and uploads them as multipart through
 * HttpBaseManager's ApiService. download streams the body to disk on OkHttp's worker thread and
 * posts progress, finish and failure through Retrofit's callbackExecutor, while onStart runs on
 * the caller's thread. Uploads build one "files" part per path, and HttpBaseManager.enqueue parses
 * the reply into UploadBackEntity or UploadRecordEntity.
 */
package com.bi.mobile.dream_http.service;

import com.alibaba.fastjson.JSONArray;
import com.bi.mobile.dream_http.HttpBaseManager;
import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.dream_http.entity.upload.UploadRecordEntity;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件下载与上传（附件、录音）。回调都在主线程
 */
public class HttpPhManager {

    private static final String TAG = "HttpPhManager";
    public static final String UPLOAD_FILES = "file/upload";
    public static final String UPLOAD_TAPES = "tape/upload";

    /**
     * 下载到 BiConfig.getFilePath() 下，文件名为 title；url 可以是完整地址或相对 baseUrl 的路径
     */
    public static void downloadFile(String url, String title, DownloadListener listener) {
        // title is used as the file name exactly as given, and FileOutputStream overwrites any
        // existing file with that name.
        download(url, new File(BiConfig.getFilePath(), title), listener);
    }

    /**
     * 下载到 file，进度与结果在主线程回调；失败时删除不完整的文件
     */
    public static void download(String url, final File file, final DownloadListener listener) {
        // Runs synchronously on the caller's thread before the request is sent, unlike every later
        // listener call, which is posted.
        listener.onStart();
        // resolve keeps an absolute URL as it is and resolves a relative one against Retrofit's
        // base URL.
        Request request = new Request.Builder().url(RetrofitTool.getRetrofit().baseUrl().resolve(url)).build();
        RetrofitTool.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    failure(listener, response.code() + " " + response.message());
                    // The body is never read on this path, so it is closed here to release the
                    // connection.
                    response.close();
                    return;
                }
                // The result of mkdirs is ignored; if the directory still doesn't exist,
                // FileOutputStream throws and the catch below reports the failure.
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length.
                final long total = response.body().contentLength();
                long sum = 0;
                int last = -1;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sum += len;
                        // With a total of 20000 bytes and reads of 8192 bytes, progress goes 40,
                        // 81, then 100. When the length is unknown it stays 0, so only the first
                        // read posts.
                        final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        // Posts only when the whole percent changes, which limits main-thread work
                        // to at most 101 progress posts however many reads there are.
                        if (progress != last) {
                            last = progress;
                            // sum keeps changing in the loop, so a final copy is captured for the
                            // posted Runnable.
                            final long current = sum;
                            RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.inProgress(progress, current, total);
                                    listener.onProgress(progress);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // try-with-resources has already closed both streams when this runs, so the
                    // partial file can be deleted.
                    file.delete();
                    failure(listener, e.getMessage());
                    return;
                }
                // Posted only after the streams close, so the file is complete when onFinish sees
                // it, and it is queued behind every progress post.
                RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(file.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Logs on the worker thread, then delivers onFailure through the callback executor, like the
     * other listener calls.
     */
    private static void failure(final DownloadListener listener, final String error) {
        LogHelper.e(TAG, error);
        RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }

    public static void uploadFiles(List<String> files, HttpCallback<UploadBackEntity> callback) {
        // Files are not checked here; a missing path only fails when OkHttp writes the request
        // body, and it then arrives as fail with code -1.
        HttpBaseManager.enqueue(HttpBaseManager.api().upload(UPLOAD_FILES, fileParts(files)), callback);
    }

    public static void uploadFiles(File file, HttpCallback<UploadBackEntity> callback) {
        // Wraps one file as a one-item list of its absolute path, so both overloads build the same
        // request.
        uploadFiles(Collections.singletonList(file.getAbsolutePath()), callback);
    }

    /**
     * 录音文件与录音信息一起上传：每个文件一个 files 字段，录音信息以 JSON 文本放在 tapes 字段
     */
    public static void uploadTapes(List<String> files, JSONArray tapes, HttpCallback<UploadRecordEntity> callback) {
        List<MultipartBody.Part> parts = fileParts(files);
        // The tapes field is added after all file parts and carries the fastjson array as a single
        // text value.
        parts.add(MultipartBody.Part.createFormData("tapes", tapes.toJSONString()));
        HttpBaseManager.enqueue(HttpBaseManager.api().upload(UPLOAD_TAPES, parts), callback);
    }

    private static List<MultipartBody.Part> fileParts(List<String> files) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : files) {
            File file = new File(path);
            // Every part uses the field name "files", and its file name is only the last path
            // segment, so two paths ending in the same name are sent with identical file names.
            parts.add(MultipartBody.Part.createFormData("files", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        }
        return parts;
    }
}
