/*
 * Plain holder for one sync-queue row, filled through setters by the persistence layer and by
 * server responses. pkValue is the main table's primary key value, and data and otherData hold
 * JSON text. toJson copies the fields one-to-one, and org.json's put leaves out the key of any
 * field that is null.
 */
package com.bi.mobile.plugins.offLine.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步队列中的一条记录（SYNC_INFO 表），以主表主键值为键。
 * state："0" 未上传，"1" 已上传，"2" 上传失败。toJson 的键与字段同名，服务端原样返回
 */
public class SyncInfo {
    private String pkValue;
    private String namespace;
    private String pageName;
    /** 页面数据 JSON */
    private String data;
    /** 除 namespace、pageName、data 以外的参数 JSON */
    private String otherData;
    /**
     * Compared as text; SyncInfoService treats every value other than "1" as still waiting for
     * upload.
     */
    private String state;

    public String getPkValue() {
        return pkValue;
    }

    public void setPkValue(String pkValue) {
        this.pkValue = pkValue;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOtherData() {
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkValue", pkValue);
        json.put("namespace", namespace);
        json.put("pageName", pageName);
        json.put("data", data);
        json.put("otherData", otherData);
        json.put("state", state);
        return json;
    }
}
