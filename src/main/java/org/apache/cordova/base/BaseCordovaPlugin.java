/*
 * Adapts Cordova's array-based execute to a single JSON object per call.
 */
package org.apache.cordova.base;

import com.bi.mobile.plugins.Result;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件基类：页面 cordova.exec(service, action, [params]) 的第一个参数（JSON 对象）交给子类的
 * execute(action, params, callbackContext)，没有参数时为 null
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // optJSONObject gives null when the first element is missing or is not an object, so
        // subclasses must accept null params.
        execute(action, args.optJSONObject(0), callbackContext);
        // Returning true tells Cordova that every action name was handled, so the subclass must
        // answer unknown actions through callbackContext.
        return true;
    }

    public abstract void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException;

    /**
     * 失败结果，由调用方补充 message
     */
    protected Result error() {
        return Result.me().setSuccess(false);
    }
}
