/*
 * Saves a remote image into the public Pictures directory under the last segment of its URL path.
 * It then asks the media scanner to index the file and shows a toast with the path or the error.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bi.mobile.dream_http.service.HttpPhManager;

import java.io.File;
import java.util.List;

/**
 * 下载图片保存到相册（Pictures 目录），广播媒体扫描让图库显示，完成后提示
 */
public class DonwloadSaveImg {

    public static void donwloadImg(Activity activity, String url) {
        // The application context is used inside the callbacks, so they do not hold the activity.
        final Context context = activity.getApplicationContext();
        // The url is resolved against Retrofit's base URL only to pick a file name. For example,
        // "img/a/b.png" gives "b.png".
        List<String> segments = RetrofitTool.getRetrofit().baseUrl().resolve(url).pathSegments();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        HttpPhManager.download(url, new File(dir, segments.get(segments.size() - 1)), new DownloadListener() {
            @Override
            public void inProgress(int progress, long current, long total) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish(String file) {
                // 通知媒体库扫描，图库才能看到
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file))));
                // The message uses the path that the download reports, not the path built above.
                ToastUtils.toast(context, "图片已保存至" + file);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.toast(context, "图片保存失败:" + error);
            }
        });
    }
}
