/*
 * Holds the one Retrofit instance that Builder.build() creates and stores in a static field.
 * getRetrofit and getClient read that field back, so they need build to have run first. Every
 * built instance delivers its callbacks on the main thread.
 */
package com.bi.mobile.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * 全局 Retrofit：BIApplication 初始化时构建一次，HttpBaseManager、HttpPhManager 共用它和它的 OkHttpClient。
 * 回调统一切回主线程
 */
public class RetrofitTool {

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static OkHttpClient getClient() {
        // The cast holds because Retrofit uses the OkHttpClient given to client() as its call
        // factory, or its own OkHttpClient when client() was never called.
        return (OkHttpClient) retrofit.callFactory();
    }

    public static class Builder {
        private final Retrofit.Builder builder = new Retrofit.Builder();

        public Builder baseUrl(String baseUrl) {
            builder.baseUrl(baseUrl);
            return this;
        }

        public Builder client(OkHttpClient client) {
            builder.client(client);
            return this;
        }

        public Retrofit build() {
            final Handler handler = new Handler(Looper.getMainLooper());
            // Calling build again replaces the stored instance for every later caller.
            retrofit = builder.callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable runnable) {
                    // Posting to the main looper's handler runs Retrofit callbacks on the UI
                    // thread, so they may touch views.
                    handler.post(runnable);
                }
            }).build();
            return retrofit;
        }
    }
}
