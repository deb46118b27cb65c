/*
 * File helpers built on one stream copy: it copies raw resources to disk, builds the app's
 * external-storage path and reads a text file from the external-storage root.
 */
package com.bi.mobile.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileHelper {

    /**
     * 把 res/raw 下的文件复制到目标路径；目标已存在时不覆盖
     */
    public static boolean copyRawFile(Context context, String destPath, String rawName) {
        File dest = new File(destPath);
        if (dest.exists()) {
            // An existing file counts as copied, without comparing content.
            return true;
        }
        int rawId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name.
        if (rawId == 0) {
            LogHelper.e("FileHelper", "raw资源不存在:" + rawName);
            return false;
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogHelper.e("FileHelper", e.getMessage());
            // The partial file is removed because the exists() check above would otherwise treat
            // it as a finished copy on the next call.
            dest.delete();
            return false;
        }
    }

    /**
     * 应用在外部存储上的目录：/sdcard/data/包名
     */
    public static String getAppStorageDirectory(Context context) {
        // For example, package "<package>" gives "<external root>/data/<package>".
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "data"
                + File.separator + context.getPackageName();
    }

    /**
     * 读取外部存储根目录下的文件，不存在时返回 null
     */
    public static String readFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogHelper.e("FileHelper", e.getMessage());
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Copies in 8 KB chunks until read returns -1. Neither stream is closed here, so the
        // caller keeps ownership of both.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
