/*
 * Reply type for HttpPhManager.uploadTapes, chosen through HttpCallback<UploadRecordEntity>; Gson
 * fills data with the TapeWj records the server returns.
 */
package com.bi.mobile.dream_http.entity.upload;

import com.bi.mobile.dao.model.TapeWj;
import com.bi.mobile.dream_http.entity.HttpEntity;

import java.util.List;

/**
 * 录音上传返回：已同步的录音信息
 */
public class UploadRecordEntity extends HttpEntity<List<TapeWj>> {
    private List<TapeWj> data;

    @Override
    public List<TapeWj> getData() {
        return data;
    }

    @Override
    public UploadRecordEntity setData(List<TapeWj> data) {
        this.data = data;
        return this;
    }
}
