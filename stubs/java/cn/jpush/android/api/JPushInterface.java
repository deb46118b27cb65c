/*
 * Plain stand-in for JPush's Android SDK (a push service, not served by any registry here):
 * the two members BIApplication calls. No push service is reached; init only logs.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "push stand-in initialised for " + context.getPackageName());
        }
    }
}
