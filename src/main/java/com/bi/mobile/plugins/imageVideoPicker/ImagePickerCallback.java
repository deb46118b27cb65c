/*
 * Receives the picker's outcome: takeSuccess with the chosen paths, or takeCancel when nothing is
 * returned.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import java.util.List;

/**
 * 图片/视频选择结果回调：BaseActivity 收到选择页的结果（请求码 1001/1002）后转给选择插件
 */
public interface ImagePickerCallback {
    /** 选中文件的路径，可能为空 */
    void takeSuccess(List<String> list);

    void takeCancel();
}
