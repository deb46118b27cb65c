/*
 * Plain holder for the seven string fields that TapeWjDao reads and writes, with getJsonObject
 * copying them into a fastjson JSONObject under the same field names. No field is validated, and
 * each may be null until set.
 */
package com.bi.mobile.dao.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 问卷录音：id 为对应录音记录（RecordInfo）的 id；isSyn 为 "1" 表示已同步
 */
public class TapeWj {
    /**
     * The key TapeWjDao uses for load, replace and hasKey; it is null until set.
     */
    private String id;
    private String wjTapeId;
    private String areaCode;
    private String wjId;
    private String name;
    private String path;
    /**
     * WjTapeManager treats null or any value other than "1" as not yet synced.
     */
    private String isSyn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWjTapeId() {
        return wjTapeId;
    }

    public void setWjTapeId(String wjTapeId) {
        this.wjTapeId = wjTapeId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getWjId() {
        return wjId;
    }

    public void setWjId(String wjId) {
        this.wjId = wjId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIsSyn() {
        return isSyn;
    }

    public void setIsSyn(String isSyn) {
        this.isSyn = isSyn;
    }

    /**
     * A new JSONObject is built on each call, so editing the result leaves this TapeWj unchanged;
     * keys match the field and property names, e.g. "isSyn".
     */
    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("wjTapeId", wjTapeId);
        object.put("areaCode", areaCode);
        object.put("wjId", wjId);
        object.put("name", name);
        object.put("path", path);
        object.put("isSyn", isSyn);
        return object;
    }
}
