/*
 * Reply type for HttpPhManager.uploadFiles: HttpBaseManager.dataType picks it from
 * HttpCallback<UploadBackEntity>, and Gson fills data with one UploadResult per uploaded file.
 */
package com.bi.mobile.dream_http.entity.upload;

import com.bi.mobile.dream_http.entity.HttpEntity;

import java.util.List;

/**
 * 文件上传返回：每个文件一条 UploadResult
 */
public class UploadBackEntity extends HttpEntity<List<UploadResult>> {
    private List<UploadResult> data;

    @Override
    public List<UploadResult> getData() {
        return data;
    }

    @Override
    public UploadBackEntity setData(List<UploadResult> data) {
        this.data = data;
        return this;
    }
}
