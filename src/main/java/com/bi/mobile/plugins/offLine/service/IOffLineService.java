package com.bi.mobile.plugins.offLine.service;

import com.bi.mobile.http.api.service.HttpCallback;

import java.util.Map;

/**
 * 离线数据服务：params 含 namespace、pageName、data，其余参数随同步记录保存
 */
public interface IOffLineService {

    /**
     * 从服务端取页面元数据
     */
    void initLocal(Map<String, Object> params, HttpCallback callback);

    /**
     * 按 data 的 _id 查本地，本地没有时查服务端
     */
    void queryLocal(Map<String, Object> params, HttpCallback httpCallback);

    /**
     * 查服务端并缓存到本地
     */
    void queryNetwork(Map<String, Object> params, HttpCallback httpCallback);

    /**
     * 写入本地表；isSync 为 true 时加入同步队列并在有网时上传
     */
    void saveLocal(Map<String, Object> params, HttpCallback httpCallback, boolean isSync);

    /**
     * 上传一条排队的记录
     */
    void uploadData(String pkValue, HttpCallback httpCallback);

    /**
     * 上传全部排队的记录
     */
    void uploadData(HttpCallback httpCallback);
}
