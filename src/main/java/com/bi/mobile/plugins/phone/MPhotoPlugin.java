/*
 * A Cordova plugin that lets the web layer pick photos and returns them as Base64 data. On init it
 * registers itself with the hosting BaseActivity as the photo callback. execute stores the
 * caller's callback and the quality flag, then asks the activity on the UI thread to open a
 * chooser, the gallery or the camera. The activity later reports back through takeSuccess,
 * takeFail or takeCancel, which answer that stored callback. Only the "choice" action sets
 * quality, so "choicePicture" and "choiceCamera" reuse the value from the last "choice" call.
 */
package com.bi.mobile.plugins.phone;

import android.util.Base64;

import com.bi.mobile.activity.BaseActivity;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPhotoPlugin extends BaseCordovaPlugin implements MPhotoCallback {
    public static final String TAG = "MPhotoPlugin";

    /**
     * "1" selects the original image file for both the returned path and the Base64 data; any
     * other value selects the compressed file.
     */
    private String quality;

    /**
     * Replaced on every execute call, so the take callbacks answer whichever call came last.
     */
    CallbackContext callbackContext;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // The host activity must be a BaseActivity; registering here is what routes picker results
        // back into takeSuccess, takeFail and takeCancel.
        BaseActivity baseAty = (BaseActivity) cordova.getActivity();
        baseAty.setMPhotoPluginCallback(this);
    }

    @Override
    public void execute(String action, JSONObject args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("choice".equals(action)) {
            // Stays "0" when args has no "quality" key, because getString then throws and the
            // exception is caught below.
            quality = "0";
            try {
                quality = args.getString("quality");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The activity opens its picker UI on the UI thread; execute returns at once and the
            // result arrives later through the take callbacks.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity baseAty = (BaseActivity) cordova.getActivity();
                    baseAty.showPhoto(quality);
                }
            });
        } else if ("choicePicture".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity baseAty = (BaseActivity) cordova.getActivity();
                    baseAty.doGallery(quality, 9);
                }
            });
        } else if ("choiceCamera".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity baseAty = (BaseActivity) cordova.getActivity();
                    baseAty.doCapture(quality);
                }
            });
        }

    }

    @Override
    public void takeSuccess(TResult result) {

        List<TImage> images = result.getImages();
        // A null or empty image list is reported through the error callback.
        if (images != null && images.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                JSONObject object = new JSONObject();
                try {
                    // Example: with quality "1", compressPath and base64File both come from the
                    // original path; with "0", both use the compressed path while originalPath
                    // still holds the original.
                    if ("1".equals(quality)) {
                        object.put("compressPath", images.get(i).getOriginalPath());
                        object.put("originalPath", images.get(i).getOriginalPath());
                        object.put("base64File", encodeBase64File(images.get(i).getOriginalPath()));
                    } else {
                        object.put("compressPath", images.get(i).getCompressPath());
                        object.put("originalPath", images.get(i).getOriginalPath());
                        object.put("base64File", encodeBase64File(images.get(i).getCompressPath()));
                    }
                    array.put(object);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An image that cannot be read fails the whole call rather than going missing.
                    callbackContext.error("图片不存在");
                    return;
                }
            }
            // Sends one object per image, in the order the result listed them.
            callbackContext.success(array);
        } else {
            callbackContext.error("图片不存在");
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        callbackContext.error(msg);
    }

    @Override
    public void takeCancel() {
        // Cancelling reaches the web layer through the error callback, not the success one.
        callbackContext.error("取消");
    }

    /**
     * @Title: encodeBase64File
     * @Description: 将文件转成base64
     */
    public static String encodeBase64File(String path) throws Exception {
        // Reads the whole file into a buffer sized by file.length() and encodes it with
        // Base64.DEFAULT, which inserts line breaks. A missing file throws, and takeSuccess turns
        // that into an error.
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * @Title: decoderBase64File
     * @Description: 将base64字符解码保存文件
     */
    public static void decoderBase64File(String base64Code, String savePath) throws Exception {
        // Decodes with the same DEFAULT flags and overwrites any existing file at savePath.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(savePath);
        out.write(buffer);
        out.close();
    }
}
