/*
 * Null-safe readers for org.json objects: each method returns null when the object itself is null,
 * and otherwise passes the call on to the matching opt or remove method.
 */
package com.bi.mobile.plugins.offLine;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * org.json 取值，对象为 null 时都返回 null
 */
public class JSONUtil {

    /**
     * 键不存在或值为 null 时返回 null，数字等按文本返回
     */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so neither case
        // turns into a text value.
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static Object remove(JSONObject json, String key) {
        return json == null ? null : json.remove(key);
    }
}
