/*
 * Clears the app's stored data when the web layer calls the "execute" action. A background thread
 * deletes files under the internal cache directory, under the external cache directory if external
 * storage is mounted, and under a record folder on external storage. It then wipes web storage in
 * both the com.tencent.smtt WebView and the platform WebView. The callback gets success after
 * every step has run, or the exception message if one throws.
 */
package com.bi.mobile.plugins.cache;

import android.os.Environment;

import com.bi.mobile.app.BIApplication;
import com.tencent.smtt.sdk.WebStorage;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class CachePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // Only "execute" starts work; the method returns true for every action, so other actions
        // are accepted but never get a callback.
        if("execute".equals(action)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //清除缓存数据
                        deleteFile(cordova.getActivity().getCacheDir());
                        //清除外部缓存目录
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SDCard可用
                            deleteFile(cordova.getActivity().getExternalCacheDir());
                        }
                        //清除记录数据
                        clearRecordData();

                        WebStorage.getInstance().deleteAllData();
                        android.webkit.WebStorage.getInstance().deleteAllData();
                        callbackContext.success();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                    }
                }
            }).start();

        }

        return true;
    }

    /**
     * Recurses into each child and stops with false at the first file that cannot be deleted;
     * directories are emptied but not themselves removed, and a null dir counts as done.
     */
    public boolean deleteFile(File dir) {
        if (dir == null) {
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return true;
        }
        return dir.delete();
    }

    public void clearRecordData(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果SDCard可用
            try {

                // Builds <external storage>/data/<package name>/record/; any failure here is only
                // logged, so it never reaches execute's error callback.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "data"
                        + File.separator + BIApplication.getInstance().getPackageName()
                        + File.separator + "record/";
                deleteFile(new File(path));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
