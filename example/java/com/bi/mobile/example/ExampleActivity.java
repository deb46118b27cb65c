package com.bi.mobile.example;

import android.os.Bundle;

import com.bi.mobile.activity.BaseActivity;

/**
 * The app's launcher: on first run copies the page before the version check can unzip a page
 * package into the web folder; appInit loads the launch URL.
 */
public class ExampleActivity extends BaseActivity {
    /** The argument of the last appInit call, null before it. */
    public Boolean autoLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initWebFiles("www", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void appInit(boolean isAutoLogin) {
        autoLogin = isAutoLogin;
        System.out.println("appInit(" + isAutoLogin + ")");
        loadUrl(launchUrl);
        System.out.println("loadUrl " + launchUrl);
    }
}
