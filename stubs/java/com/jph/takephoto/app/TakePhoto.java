// Stand-in for the TakePhoto library's TakePhoto interface (com.jph.takephoto), only the members
// BaseActivity calls; the real library is not on Maven Central.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

/**
 * 拍照/相册选图；结果经 Activity.onActivityResult 交回 onActivityResult，再回调 TakeResultListener
 */
public interface TakePhoto {

    /** 拍照，照片写入 outPutUri（file://） */
    void onPickFromCapture(Uri outPutUri);

    /** 从相册选择，最多 limit 张 */
    void onPickMultiple(int limit);

    /** config 为 null 时不压缩；showCompressDialog 压缩时显示进度框 */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void setTakePhotoOptions(TakePhotoOptions options);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
