/*
 * Restarts the app by starting its own launch intent in a fresh task that replaces every open
 * activity, then finishing the caller.
 */
package com.bi.mobile.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 重启应用：清空任务栈后重新打开启动页
 */
public class RestartAPPTool {

    public static void restartAPP(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK only works together with NEW_TASK, and it removes the old activities before
        // the launch activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
