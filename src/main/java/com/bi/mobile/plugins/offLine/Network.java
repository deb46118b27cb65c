/*
 * Reports the active connection type to a NetworkCallback. It reads the system ConnectivityManager
 * through the application instance. The if/else chain calls exactly one callback method, on the
 * caller's thread.
 */
package com.bi.mobile.plugins.offLine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bi.mobile.app.BIApplication;

/**
 * 当前网络状态：无连接、wifi、移动网络或其他
 */
public enum Network {
    INSTANCE;

    public void check(NetworkCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) BIApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Checked first, so a network that is present but not connected counts as unconnected and
        // never reaches the type checks.
        if (info == null || !info.isConnected()) {
            callback.unconnected();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            callback.wifi();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            callback.mobile();
        } else {
            callback.unknown();
        }
    }
}
