package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载图片保存到相册（Pictures 目录），广播媒体扫描让图库显示，完成后提示
 */
public class DonwloadSaveImg {

    public static void donwloadImg(Activity activity, String url) {
        final Context context = activity.getApplicationContext();
        Request request = new Request.Builder().url(RetrofitTool.getRetrofit().baseUrl().resolve(url)).build();
        RetrofitTool.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.e("DonwloadSaveImg", e.getMessage());
                ToastUtils.toast(context, "图片保存失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    ToastUtils.toast(context, "图片保存失败:" + response.code());
                    return;
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                List<String> segments = call.request().url().pathSegments();
                File file = new File(dir, segments.get(segments.size() - 1));
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    FileHelper.copy(in, out);
                } catch (IOException e) {
                    LogHelper.e("DonwloadSaveImg", e.getMessage());
                    ToastUtils.toast(context, "图片保存失败");
                    return;
                }
                // 通知媒体库扫描，图库才能看到
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                ToastUtils.toast(context, "图片已保存至" + file.getAbsolutePath());
            }
        });
    }
}
