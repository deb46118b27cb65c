package com.bi.mobile.example;

import com.bi.mobile.activity.BaseActivity;

/**
 * The app's launcher: on first run copies the page and the database, then loads the launch URL.
 */
public class ExampleActivity extends BaseActivity {

    @Override
    public void appInit(boolean isAutoLogin) {
        System.out.println("appInit(" + isAutoLogin + ")");
        initDatabase();
        initWebFiles("www", false);
        loadUrl(launchUrl);
        System.out.println("loadUrl " + launchUrl);
    }
}
