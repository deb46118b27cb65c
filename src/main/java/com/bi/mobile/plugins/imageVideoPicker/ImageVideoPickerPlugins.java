/*
 * Lets the web layer pick images or videos and upload files. execute records the action and
 * callback in fields, clamps the selection limit, and opens the picker with request code 1001 for
 * images or 1002 for videos. The plugin registers itself with the host activity as its
 * ImagePickerCallback and gets the outcome through takeSuccess or takeCancel, which read those
 * fields. Picked paths go back as objects with a "path" key; for "choiceVideosAndUpload" they go
 * to upload instead, which posts them through HttpPhManager and returns the server's per-file
 * results. The fields hold only the latest call, so a new execute before the picker returns sends
 * the reply to the newer callback.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bi.mobile.activity.BaseActivity;
import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.dream_http.entity.upload.UploadResult;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.DefineImagePicker;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.GlideLoader;
import com.bi.mobile.plugins.phone.MPhotoPlugin;
import com.dsfa.hybridmobilelib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageVideoPickerPlugins extends BaseCordovaPlugin implements ImagePickerCallback {
    public static final String TAG = MPhotoPlugin.class.getSimpleName();

    CallbackContext callbackContext;
    PopupWindow popupWindow;

    private int limitCount;

    private String method = "";

    @Override
    protected void pluginInitialize() {
        // The cast requires the host activity to be a BaseActivity; registering lets it deliver
        // picker results to takeSuccess and takeCancel.
        super.pluginInitialize();
        ((BaseActivity) cordova.getActivity()).setImagePickerPluginCallback(this);
    }

    @Override
    public void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // method keeps the last action so takeSuccess can tell a plain video pick from one that
        // must be uploaded.
        this.method = action;
        // optInt yields 0 when limitCount is absent, and the branches below treat 0 as use the
        // default.
        limitCount = params.optInt("limitCount");//最多选照片数量，没有时为0
        if ("choicePictures".equals(action)) {

            // For images, 0 or anything above 9 becomes 9, e.g. 12 → 9, while 4 stays 4; negative
            // values pass through unchanged.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 9;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance()
                            .setTitle("图片")//设置标题
                            .showCamera(true)//设置是否显示拍照按钮
                            .showImage(true)//设置是否展示图片
                            .showVideo(false)//设置是否展示视频
                            .setMaxCount(limitCount)//设置最大选择图片数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(cordova.getActivity(), 1001);//startActivityForResult的请求码
                }
            });
        } else if ("choiceVideos".equals(action)) {

            // Videos default to 1 instead: 0 or 12 becomes 1, while 3 stays 3.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 1;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance()
                            .setTitle("视频")//设置标题
                            .showCamera(true)//设置是否显示拍照按钮
                            .showImage(false)//设置是否展示图片
                            .showVideo(true)//设置是否展示视频
                            .setMaxCount(limitCount)//设置最大选择数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(cordova.getActivity(), 1002);//startActivityForResult的请求码
                }
            });
        } else if ("choiceVideosAndUpload".equals(action)) {

            // Same picker and request code as "choiceVideos"; only the stored method differs, and
            // that makes takeSuccess upload the selection.
            if (limitCount == 0 || limitCount > 9) {
                limitCount = 1;
            }
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DefineImagePicker.getInstance()
                            .setTitle("视频")//设置标题
                            .showCamera(true)//设置是否显示拍照按钮
                            .showImage(false)//设置是否展示图片
                            .showVideo(true)//设置是否展示视频
                            .setMaxCount(limitCount)//设置最大选择数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(cordova.getActivity(), 1002);//startActivityForResult的请求码
                }
            });
        } else if ("upload".equals(action)) {

            // getJSONArray throws when "fileList" is absent, and each element must be an object
            // with a "path" string or the cast or getString fails; an empty array still leads to
            // an upload call with an empty list.
            JSONArray array = params.getJSONArray("fileList");

            List<String> fileList = new ArrayList<>();

            if (array != null && array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {
                    fileList.add(((JSONObject) array.get(i)).getString("path"));
                }
            }

            upload(fileList);
        }

    }

    @Override
    public void takeSuccess(List<String> list) {
        // A null or empty selection is reported as an error rather than an empty array.
        if (list != null && list.size() > 0) {
            JSONArray resultArray = new JSONArray();

            for (String string :
                    list) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", string);
                    resultArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For choiceVideosAndUpload the raw path list goes to upload, and the reply comes from
            // the upload result rather than from resultArray.
            if ("choiceVideosAndUpload".equals(method)) {
                upload(list);
            } else {
                callbackContext.success(resultArray);
            }

        } else {
            callbackContext.error("选择失败");
        }
    }

    @Override
    public void takeCancel() {
        // Cancelling reaches the web side as an error, so callers can tell it apart from a failed
        // pick only by the message.
        callbackContext.error("取消选择");
    }


    /**
     * 上传
     *
     * @param fileList 上传文件列表
     */
    private void upload(List<String> fileList) {
        HttpPhManager.uploadFiles(fileList, new HttpCallback<UploadBackEntity>() {

            @Override
            public void success(UploadBackEntity uploadBackEntity) {
                // A response counts as success only when it is non-null and isSuccess is true;
                // each result becomes JSON through getJsonObject, and an empty data list still
                // succeeds with a plain message.
                if (uploadBackEntity != null && uploadBackEntity.isSuccess()) {

                    List<UploadResult> data = uploadBackEntity.getData();
                    if (data != null && data.size() > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < data.size(); i++) {
                            array.put(data.get(i).getJsonObject());
                        }
                        callbackContext.success(array);
                    } else {
                        callbackContext.success("上传成功");
                    }

                } else {
                    callbackContext.error("上传失败");

                }
            }

            @Override
            public void fail(HttpCallback.HttpError httpError) {
                // Request failures pass the HttpError message through unchanged.
                callbackContext.error(httpError.getErrorMsg());
            }
        });
    }

    /**
     * Inflates popup_noneffect into a full-width, content-height, focusable PopupWindow with the
     * PopupWindowAnimation style, keeps it in popupWindow, and shows it centred over the
     * activity's decor view.
     */
    private void showAnimation() {
        //利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) cordova.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_noneffect, null, false);

        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击窗体外部不响应
        popupWindow.setOutsideTouchable(false);
        //获取当前Activity中的根View，即Window对应的DecorView
        ViewGroup parent = (ViewGroup) cordova.getActivity().getWindow().getDecorView();
        //显示PopupWindow
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
