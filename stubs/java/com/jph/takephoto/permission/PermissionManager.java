// Stand-in for the TakePhoto library's PermissionManager (com.jph.takephoto.permission), only the
// members BaseActivity calls.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照要相机（Android 13 以下还要写存储）权限，相册在 Android 13 以下要读存储权限，其余调用无需权限
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 2000;

    /**
     * The TakePhoto library also has ONLY_CAMERA and ONLY_STORAGE for a partial refusal; here any
     * refused permission is reported as DENIED, with one message for both cases.
     */
    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED
    }

    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        boolean old = Build.VERSION.SDK_INT < 33;
        String[] needed;
        if ("onPickFromCapture".equals(method.getName())) {
            needed = old ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    : new String[]{Manifest.permission.CAMERA};
        } else if ("onPickMultiple".equals(method.getName())) {
            needed = old ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} : new String[0];
        } else {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return TPermissionType.GRANTED;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return TPermissionType.WAIT;
    }

    /** 别的请求码（如应用启动时的权限请求）返回 NOT_NEED */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** 授权后经代理重新执行挂起的调用；拒绝时提示并回调 takeFail；没有挂起的调用时不做事 */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        if (type == TPermissionType.GRANTED && invokeParam != null) {
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                listener.takeFail(TResult.empty(), String.valueOf(cause.getMessage()));
            }
        } else if (type == TPermissionType.DENIED) {
            String msg = "没有相机或存储权限";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            listener.takeFail(TResult.empty(), msg);
        }
    }
}
