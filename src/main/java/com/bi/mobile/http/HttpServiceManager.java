/*
 * Fetches the version service file with RetrofitTool's OkHttp client, parses it with Gson into
 * HttpModel, and reports through this class's own HttpCallback and HttpError, not the ones in
 * api.service. Both outcomes are posted through Retrofit's callbackExecutor. getUrl turns the
 * configured file path into a full address against BiConfig's base URL.
 */
package com.bi.mobile.http;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.models.HttpModel;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 读取版本服务文件（BIApplication.getVersionServerFile()），回调在主线程
 */
public class HttpServiceManager {
    private static final String TAG = "HttpServiceManager";

    /**
     * 请求失败或非 2xx 走 error；文件内容无法解析时 success(null)
     */
    public static void getVersion(final HttpCallback callback) {
        // When getUrl can't build an address it returns the path unchanged, and
        // Request.Builder.url then throws IllegalArgumentException on the caller's thread if that
        // path is not a valid http address.
        Request request = new Request.Builder().url(getUrl(BIApplication.getInstance().getVersionServerFile())).build();
        RetrofitTool.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e(TAG, e.getMessage());
                postError(callback, new HttpError(e.getMessage(), -1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not read on this path, so it is closed here to release the
                // connection.
                if (!response.isSuccessful()) {
                    postError(callback, new HttpError(response.code() + " " + response.message(), response.code()));
                    response.close();
                    return;
                }
                HttpModel model = null;
                try {
                    // Gson returns null for an empty body, and a malformed body throws and is only
                    // logged, so both cases reach success with null.
                    model = new Gson().fromJson(response.body().string(), HttpModel.class);
                } catch (Exception e) {
                    LogHelper.e(TAG, "版本文件解析失败:" + e.getMessage());
                }
                final HttpModel result = model;
                RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Receives the parsed model, or null, so success handlers must check for
                        // null before using it.
                        callback.success(result);
                    }
                });
            }
        });
    }

    private static void postError(final HttpCallback callback, final HttpError error) {
        RetrofitTool.getRetrofit().callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callback.error(error);
            }
        });
    }

    /**
     * 相对路径按 BiConfig 的 baseUrl 补全，完整的 http 地址原样返回
     */
    public static String getUrl(String path) {
        // If the base URL does not parse, the path is returned unchanged. A base ending in "/app/"
        // plus "version.json" gives ".../app/version.json", but a base ending in "/app" gives
        // ".../version.json" because resolve replaces the last segment. An absolute address is
        // kept.
        HttpUrl base = HttpUrl.parse(BiConfig.getInstance().getBaseUrl());
        HttpUrl url = base == null ? null : base.resolve(path);
        return url == null ? path : url.toString();
    }

    /**
     * success is also called with null when the file could not be parsed; error is only for
     * transport failures and non-2xx replies.
     */
    public interface HttpCallback {
        void success(HttpModel model);

        void error(HttpError error);
    }

    public static class HttpError {
        private final String message;
        /**
         * -1 for a transport failure, otherwise the HTTP status of a non-2xx reply.
         */
        private final int code;

        public HttpError(String message, int code) {
            this.message = message;
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
