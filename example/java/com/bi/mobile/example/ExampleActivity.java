package com.bi.mobile.example;

import com.bi.mobile.activity.BaseActivity;

/**
 * The app's launcher: on first run copies the page, then loads the launch URL.
 */
public class ExampleActivity extends BaseActivity {
    /** The argument of the last appInit call, null before it. */
    public Boolean autoLogin;

    @Override
    public void appInit(boolean isAutoLogin) {
        autoLogin = isAutoLogin;
        System.out.println("appInit(" + isAutoLogin + ")");
        initWebFiles("www", false);
        loadUrl(launchUrl);
        System.out.println("loadUrl " + launchUrl);
    }
}
