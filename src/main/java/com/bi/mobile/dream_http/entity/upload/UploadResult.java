/*
 * Holds one uploaded file's result, filled by Gson from the upload reply. getJsonObject copies the
 * four fields into an org.json object that can be passed on to a page.
 */
package com.bi.mobile.dream_http.entity.upload;

import com.bi.mobile.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个上传文件的服务端结果
 */
public class UploadResult {
    private String name;
    private String path;
    private long size;
    private String url;

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key when put is given null, so a null name, path or url leaves
            // that key out instead of writing null; size is always written, even when it is 0.
            jsonObject.put("name", name).put("path", path).put("size", size).put("url", url);
        } catch (JSONException e) {
            LogHelper.e("UploadResult", e.getMessage());
        }
        return jsonObject;
    }
}
