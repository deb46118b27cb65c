/*
 * Wraps a service response as a success flag, state code, message and payload, with a separate
 * Result that collects extra keys. The success() and error() factories preset the state to SUCCESS
 * or ERROR and set a fixed message. put adds keys to the Result, and toResult then copies the
 * flag, the converted payload, the state and the message into that same Result.
 */
package com.bi.mobile.plugins.offLine.model;

import com.bi.mobile.dream_http.entity.HttpEntity;
import com.bi.mobile.plugins.Result;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

import org.json.JSONObject;

public class DsfaModel extends HttpEntity{

    public static final int SUCCESS = 20000;
    public static final int ERROR = 20001;


    /**
     * Shared by put and toResult, so keys added with put end up in the Result that toResult
     * returns.
     */
    private Result result;

    private DsfaModel(){
        result = Result.me();
    }

    /**
     * Same as success(): a new model starts as a success until changed.
     */
    public static DsfaModel create(){
        return success();
    }

    public static DsfaModel success(){
        DsfaModel dsfaModel = new DsfaModel();
        dsfaModel.setSuccess(true);
        dsfaModel.setState(SUCCESS);
        dsfaModel.setMessage("成功");
        return dsfaModel;
    }

    public static DsfaModel error(){
        DsfaModel dsfaModel = new DsfaModel();
        dsfaModel.setSuccess(false);
        dsfaModel.setState(ERROR);
        dsfaModel.setMessage("失败");
        return dsfaModel;
    }

    private Object data;

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public DsfaModel setData(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
    }

    /**
     * A Gson LinkedTreeMap payload is turned into an org.json JSONObject so callers can treat it
     * as JSON. A JSONObject, or any other type, is returned unchanged, and a null payload gives
     * null.
     */
    public Object toJSON() {
        if (data !=null){
            if (data instanceof LinkedTreeMap){
                return new JSONObject((Map<?, ?>) data);
            }else if (data instanceof JSONObject){
                return (JSONObject)data;
            }else {
                return data;
            }
        }
        return null;
    }

    /**
     * Extra keys go into the Result, not into data, and stay separate from the payload, for
     * example the sync_state flag the offline service adds.
     */
    public DsfaModel put(String key, Object o) {
        result.put(key,o);
        return this;
    }

    public Result toResult() {
        return result.setSuccess(isSuccess())
                .setData(toJSON())
                .setState(getState())
                .setMessage(getMessage());
    }
}
