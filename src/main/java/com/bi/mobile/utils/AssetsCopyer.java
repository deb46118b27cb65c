/*
 * Copies a folder or single file from the app's assets to storage on a background thread and
 * reports the result on the main thread through FileOperateCallback. copyAssetsToSD starts the
 * worker, which walks the assets tree recursively with copyAssetsToDst. It then posts SUCCESS or
 * FAILED to a main-looper Handler that calls the registered callback. One shared instance serves
 * all callers, and the static storage flag is overwritten by every getInstance call. As a result,
 * a copy uses whatever flag was set last.
 */
package com.bi.mobile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetsCopyer {
    /**
     * 异步操作成功
     */
    private static final int SUCCESS = 1;
    /**
     * 异步操作失败
     */
    private static final int FAILED = 0;

    /**
     * Holds only the most recent failure message, since each failing call overwrites it.
     */
    private String errorStr;

    /**
     * Built once, with the Context from the first getInstance call, and reused afterwards.
     */
    private static AssetsCopyer instance;
    private Context context;
    /**
     * 文件存储路径默认true-是否为外部存储路径  false-内部存储路径
     */
    private static boolean isExternel = true;
    /**
     * Set to true at the start of each copy and cleared by any failing step, so one bad file marks
     * the whole copy failed.
     */
    private volatile boolean isSuccess;
    /**
     * 回调函数
     **/
    private FileOperateCallback callback;

    /**
     * AssetsCopyer单例
     */
    public static AssetsCopyer getInstance(Context context, boolean isExternel) {
        // Later calls ignore their context but still reset the storage flag below.
        if (instance == null) {
            instance = new AssetsCopyer(context);
        }
        AssetsCopyer.isExternel = isExternel;
        return instance;
    }

    /**
     * 资源文件操作工具类构造器
     */
    private AssetsCopyer(Context context) {
        this.context = context;
    }

    /**
     * 把assets文件复制到SD卡
     *
     * @param srcPath assets文件源路径
     * @param sdPath  SD卡地址路径
     */
    public AssetsCopyer copyAssetsToSD(final String srcPath, final String sdPath) {
        // Returns at once, so setFileOperateCallback can be chained before the worker posts its
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 任一文件复制失败即为失败，后面复制成功的文件不再改回
                isSuccess = true;
                copyAssetsToDst(context, srcPath, sdPath);
                if (isSuccess) {
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    // The error message travels as msg.obj and is turned into text with toString
                    // on the main thread.
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
            }
        }).start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }


    /**
     * 开启线程复制文件，通过Handler通知主线程完成回调
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no callback registered when the message arrives, the result is dropped.
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onSuccess();
                }
                if (msg.what == FAILED) {
                    callback.onFailed(msg.obj.toString());
                }
            }
        }
    };

    /**
     * 把assets文件复制到目标路径
     */
    private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        // A path that lists one or more entries is treated as a folder and copied entry by entry.
        // A path that lists none is opened and copied as a single file.
        try {
            // 获取assets目录下的所有文件及目录名
            String[] fileNames = context.getAssets().list(srcPath);
            if (fileNames.length > 0) {
                File file;
                // In external mode dstPath is relative to the external storage root; otherwise it
                // is used as given.
                if (isExternel) {
                    file = new File(Environment.getExternalStorageDirectory(), dstPath);
                } else {
                    file = new File(dstPath);
                }
                if (!file.exists())
                    // 如果文件夹不存在，则创建
                    file.mkdirs();

                for (String fileName : fileNames) {
                    // At the assets root (empty srcPath) entry names are used without a separator.
                    // For example, "" with "web" gives "web", and "web" with "index.html" gives
                    // "web/index.html".
                    if (!srcPath.equals("")) { // assets 文件夹下的目录
                        copyAssetsToDst(context, srcPath + File.separator + fileName, dstPath + File.separator + fileName);
                    } else { // assets 文件夹
                        copyAssetsToDst(context, fileName, dstPath + File.separator + fileName);
                    }

                }

            } else {
                File outFile;
                if (isExternel)
                    outFile = new File(Environment.getExternalStorageDirectory(), dstPath);
                else {
                    outFile = new File(dstPath);
                }
                InputStream is = context.getAssets().open(srcPath);
                FileOutputStream fos = new FileOutputStream(outFile);

                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }

                fos.flush();
                is.close();
                fos.close();

            }

        } catch (Exception e) {
            // Each recursive call catches its own exception, so sibling files still copy after a
            // failure and only the flag and message record it.
            e.printStackTrace();
            errorStr = e.getMessage();
            isSuccess = false;
        }
    }

    /**
     * 文件操作回调接口.
     */
    public interface FileOperateCallback {

        /**
         * 文件操作成功.
         */
        void onSuccess();

        /**
         * 文件操作失败.
         */
        void onFailed(String error);
    }
}
