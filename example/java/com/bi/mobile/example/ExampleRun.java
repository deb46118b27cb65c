package com.bi.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.bi.mobile.utils.BiConfig;

import org.apache.cordova.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The example's run: the host grants the start-up permissions and declares ExampleActivity as
 * its launcher, the activity starts, then each input line "Service action {json}" goes to the
 * plugin as the page's cordova.exec call, and every result and toast is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** The device's and the host's part: storage mounted, ExampleActivity declared as the launcher. */
    public static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName launcher = new ComponentName(app, ExampleActivity.class);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        return app;
    }

    /** The host's part, the user's grant of the start-up permissions, then the launcher starts. */
    public static ExampleActivity start() throws InterruptedException {
        shadowOf(host()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // with version checking on, appInit follows the server's answers
        for (int i = 0; i < 500 && activity.autoLogin == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("server " + ExampleApplication.serverUrl());
        System.out.println("permissions granted: storage, microphone, phone state");
        System.out.println("version check " + (BiConfig.getInstance().isNoCheckVervison() ? "off" : "on"));
        ExampleActivity activity = start();
        int splash = Config.getPreferences().getInteger("SplashDrawableId", 0);
        System.out.println("splash " + (splash == 0 ? "none" : app.getResources().getResourceEntryName(splash)));
        shadowOf(Looper.getMainLooper()).idle();
        print(null);
        if (activity.autoLogin == null) {
            System.out.println("appInit not called");
            return;
        }
        CordovaPage page = new CordovaPage(activity);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2) {
                continue;
            }
            for (CordovaPage.Reply reply : page.exec(call[0], call[1], call.length > 2 ? call[2] : "{}")) {
                System.out.println(call[0] + "." + call[1] + " -> " + reply);
            }
            print(page);
        }
    }

    private static void print(CordovaPage page) throws Exception {
        for (String toast : page == null ? CordovaPage.toasts(0) : page.newToasts()) {
            System.out.println("toast " + toast);
        }
    }
}
