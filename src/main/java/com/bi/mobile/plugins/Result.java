/*
 * A JSONObject subclass whose put returns Result, so calls chain. The setters write the envelope
 * keys success, state, message and data, the same keys HttpEntity reads from the server.
 */
package com.bi.mobile.plugins;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件返回给页面的结果对象，本身就是 JSONObject，可直接交给 CallbackContext
 */
public class Result extends JSONObject {

    public static Result me() {
        return new Result();
    }

    @Override
    public Result put(String key, Object value) {
        try {
            // A null value becomes JSONObject.NULL, so setMessage(null) writes "message":null;
            // plain JSONObject.put would remove the key instead.
            super.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // JSONException, for example from a NaN double, is rethrown unchecked so chained calls
            // need no try block.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Result setSuccess(boolean success) {
        // The cast selects this put(String, Object); without it put(String, boolean) from
        // JSONObject would be chosen, which returns JSONObject, not Result, and skips the null
        // handling.
        return put("success", (Object) success);
    }

    public Result setData(Object data) {
        return put("data", data);
    }

    public Result setState(int state) {
        return put("state", (Object) state);
    }

    public Result setMessage(String message) {
        return put("message", message);
    }
}
