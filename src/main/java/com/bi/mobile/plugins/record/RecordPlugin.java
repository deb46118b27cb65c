/*
 * A Cordova plugin that routes recording actions from the web layer to the RecordPluginUtils
 * singleton and the RecordManager store. The start actions answer later, when their stop listener
 * fires. recordStop answers at once with the stopped recording's data. The play, upload and delete
 * actions look up a record by "recordId" and act on its file path. Upload posts the file through
 * HttpPhManager and answers with the server's results. onDestroy forwards to RecordPluginUtils so
 * the recorder is released together with the plugin.
 */
package com.bi.mobile.plugins.record;

import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.dream_http.entity.upload.UploadBackEntity;
import com.bi.mobile.dream_http.entity.upload.UploadResult;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 录音功能
 */
public class RecordPlugin extends BaseCordovaPlugin{
    /**
     * Kept so that startPlay can answer the call that invoked it. A later call replaces it, so
     * upload is handed its own call's callback.
     */
    CallbackContext callbackContext;

    @Override
    public void execute(final String action, JSONObject args, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        switch (action) {
            case "recordStart":
                // The listener captures this call's own callbackContext parameter, so a later
                // execute that replaces the field does not redirect the answer.
                RecordPluginUtils.getInstance().startRecordNoDialog(cordova.getActivity(), new RecordPluginUtils.StopRecordListener() {
                    @Override
                    public void stopRecord(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            callbackContext.success(jsonObject);
                        } else {
                            callbackContext.error("录音失败");
                        }
                    }
                });
                break;
            case "recordStartHasDialog":
                // The same as recordStart, except that the recording runs with the dialog shown.
                RecordPluginUtils.getInstance().startRecordNow(cordova.getActivity(), new RecordPluginUtils.StopRecordListener() {
                    @Override
                    public void stopRecord(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            callbackContext.success(jsonObject);
                        } else {
                            callbackContext.error("录音失败");
                        }
                    }
                });
                break;
            case "recordStop":
                // The stopped recording's data is returned directly on this call; with no recording
                // file it is an error.
                JSONObject jsonObject = RecordPluginUtils.getInstance().stopRecord();
                if (jsonObject != null) {
                    callbackContext.success(jsonObject);
                } else {
                    callbackContext.error("录音失败");
                }
                break;
            case "recordLimit":
                // Nothing is sent to this call's callback.
                RecordPluginUtils.getInstance().startRecordByLimit(cordova.getActivity());
                break;
            case "recordPlay":
                startPlay(args);
                break;
            case "recordPlayStop":
                // Stopping playback sends nothing to the callback either.
                RecordPluginUtils.getInstance().stopPlay();
                break;
            case "recordUpload":
                String idRecord = args.getString("recordId");
                // The id has to match a stored record, since getFilePath is called directly on the
                // lookup result.
                String recordPath = RecordManager.getInstance().getRecordById(idRecord).getFilePath();
                upload(recordPath, callbackContext);
                break;
            case "recordDeleteLoccal":
                String deleteRecordId = args.getString("recordId");
                // Deletion sends nothing to the callback, whether the file existed or not.
                deleteRecordByid(deleteRecordId);
                break;
            default:
                // Any action not listed above gets an error that names the action.
                callbackContext.error(error().setMessage("无效方法[" + action + "]"));
                break;
        }
    }

    // 删除录音
    private void deleteRecordByid(String deleteRecordId) {
        // The file is deleted before the record row, while the row still holds its path.
        String recordPath = RecordManager.getInstance().getRecordById(deleteRecordId).getFilePath();
        File file = new File(recordPath);
        if (file.exists()) {
            file.delete();
        }
        RecordManager.getInstance().deleteById(deleteRecordId);
    }

    // 播放
    public void startPlay(JSONObject args) {
        try {
            // A missing "recordId" key throws JSONException, which is answered below with its
            // message.
            String idRecord = args.getString("recordId");
            String recordPath = RecordManager.getInstance().getRecordById(idRecord).getFilePath();
            File file = new File(recordPath);
            if (file.exists()) {
                // Starting playback sends nothing back; only a missing file or a bad argument
                // produces an answer.
                RecordPluginUtils.getInstance().load(recordPath);
            } else {
                callbackContext.error("文件不存在");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    private void upload(String path, final CallbackContext callbackContext) {
        // A missing file is reported before any request is made.
        File file = new File(path);
        if (!file.exists()) {
            callbackContext.error("文件不存在");
            return;
        }
        HttpPhManager.uploadFiles(file, new HttpCallback<UploadBackEntity>() {
            @Override
            public void success(UploadBackEntity responseEntity) {
                if (responseEntity != null && responseEntity.isSuccess()) {
                    List<UploadResult> data = responseEntity.getData();
                    // Success answers with an array holding one JSON object per upload result. An
                    // empty or null list answers with a plain success message instead.
                    if (data != null && data.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < data.size(); i++) {
                            jsonArray.put(data.get(i).getJsonObject());
                        }
                        callbackContext.success(jsonArray);
                    } else {
                        callbackContext.success("上传成功");
                    }
                } else {
                    // A null response or one not marked successful is reported as an upload error.
                    callbackContext.error("上传失败");
                }
            }

            @Override
            public void fail(HttpCallback.HttpError error) {
                callbackContext.error(error.getErrorMsg());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets RecordPluginUtils release its resources when Cordova destroys the plugin.
        RecordPluginUtils.getInstance().onDestroy();
    }
}
