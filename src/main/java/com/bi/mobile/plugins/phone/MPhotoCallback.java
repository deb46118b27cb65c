/*
 * Receives the outcome of a photo take or pick: the result on success, the result and a message on
 * failure, or nothing on cancel.
 */
package com.bi.mobile.plugins.phone;

import com.jph.takephoto.model.TResult;

/**
 * 拍照/选图结果回调：BaseActivity 收到 TakePhoto 的结果后转给照片插件
 */
public interface MPhotoCallback {
    void takeSuccess(TResult result);

    void takeFail(TResult result, String msg);

    void takeCancel();
}
