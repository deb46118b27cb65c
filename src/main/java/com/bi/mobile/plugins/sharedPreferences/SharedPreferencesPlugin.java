/*
 * Bridges a JavaScript caller to a key-value store wrapped by SharedPreferencesUtil, choosing the
 * work by action name: save writes every key of params, get reads one value, and clear empties the
 * store. Each action runs on the activity's UI thread and answers through the callback passed to
 * that call, so execute returns before the store is touched.
 */
package com.bi.mobile.plugins.sharedPreferences;

import android.app.Activity;

import com.bi.mobile.utils.SharedPreferencesUtil;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesPlugin extends BaseCordovaPlugin {
    /**
     * Hold the latest call's callback and activity; the runnables use the captured final parameter
     * instead, so overlapping calls each answer their own caller.
     */
    CallbackContext callbackContext;
    Activity activity;

    @Override
    public void execute(String action, final JSONObject params, final CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        this.activity = this.cordova.getActivity();
        if ("save".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        try {
                            // Keys are stored one by one, so if one value fails to read partway
                            // through, the keys before it stay saved and the caller still gets an
                            // error.
                            Iterator<String> it = params.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                SharedPreferencesUtil.putData(key, params.getString(key));
                            }
                            callbackContext.success();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });

        } else if ("get".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (params != null) {
                        try {

                            // A params object without "key" raises JSONException and an error
                            // reply; a key with nothing stored returns the default "" as a
                            // success.
                            String temp = (String)SharedPreferencesUtil.getData(params.getString("key"), "");
                            callbackContext.success(temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });

        } else if ("clear".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // clear needs a non-null params object even though it reads nothing from it;
                    // with null params it neither clears nor replies.
                    if (params != null) {
                        SharedPreferencesUtil.clearData();
                        callbackContext.success();
                    }
                }
            });
        }
    }



}
