// Stand-in for the TakePhoto library's InvokeListener (com.jph.takephoto.permission), implemented
// by BaseActivity.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    /** 每次 TakePhoto 调用前检查权限；返回 WAIT 时调用被挂起，等权限结果 */
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
