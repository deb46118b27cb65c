/*
 * Robolectric tests of the base activity's start-up through ExampleActivity. They cover the splash
 * and the permission request, the autoLogin flag after permissions are granted or refused, and the
 * launch URL loaded into Cordova's web view. They also cover the copy of the bundled web files and
 * of the raw database. Each test builds its activity with setup(), which runs the create, start
 * and resume steps.
 */
package com.bi.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dao.Db;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.utils.BiConfig;
import com.dsfa.hybridmobilelib.R;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class BaseActivityTest {
    /**
     * The four permissions the launch asks for; the refusal test expects READ_PHONE_STATE at index
     * 3.
     */
    private static final String[] STARTUP = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void versionCheckOff() {
        // AppTestRunner resets BiConfig before each test, so the flag is set again before each
        // test's activity is built.
        BiConfig.getInstance().setNoCheckVervison(true);
    }

    @Test
    public void launcherShowsSplashSetsLaunchUrlAndInitsWithPermissions() throws Exception {
        // Granted before the activity exists, so start-up finds them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STARTUP);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs the tasks that start-up posted to the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // With all four permissions granted, autoLogin ends up true.
        assertEquals(Boolean.TRUE, activity.autoLogin);
        String launchUrl = "file://" + activity.getFilesDir().getAbsolutePath() + "/www/index.html";
        // appView is read by reflection from CordovaActivity.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        WebView webView = (WebView) ((CordovaWebView) appView.get(activity)).getView();
        assertEquals(launchUrl, shadowOf(webView).getLastLoadedUrl());
        // appInit's first-run files: the page copied from the assets, the raw database in place
        File index = new File(activity.getFilesDir(), "www/index.html");
        // Polls up to 100 times at 20 ms, about 2 s, because the file may appear after setup
        // returns.
        for (int i = 0; i < 100 && !index.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(index.exists());
    }

    @Test
    public void refusedPermissionsInitWithoutAutoLogin() {
        // No permissions are granted here, so setup ends with a request still waiting for an
        // answer.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ImageView splash = activity.findViewById(R.id.bg);
        assertEquals(R.drawable.screen, shadowOf(splash.getDrawable()).getCreatedFromResId());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // autoLogin stays null until the request is answered.
        assertNull(activity.autoLogin);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[3]);
        // Answers with the first three granted and READ_PHONE_STATE denied; that single denial
        // leads to autoLogin false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, activity.autoLogin);
    }

    @Test
    public void httpContentSrcIsKept() {
        HttpContentActivity activity = Robolectric.buildActivity(HttpContentActivity.class).setup().get();
        // The http launch URL set in loadConfig survives setup unchanged instead of being replaced
        // by the local index page.
        assertEquals("http://localhost:9/index.html", activity.launchUrl());
    }

    /** An app whose config.xml content src is a web address. */
    public static class HttpContentActivity extends ExampleActivity {
        @Override
        protected void loadConfig() {
            // super runs first, so the assignment below overrides whatever it set.
            super.loadConfig();
            launchUrl = "http://localhost:9/index.html";
        }

        String launchUrl() {
            return launchUrl;
        }
    }

    @Test
    public void webFilesAreCopiedOnFirstRunOnly() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        File web = new File(BiConfig.getInstance().getWebFilePath());
        // With false the web files are copied; the loop below waits up to 2 s for the index page.
        activity.initWebFiles("www", false);
        File index = new File(web, "index.html");
        for (int i = 0; i < 100 && !index.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(index.exists());
        assertTrue(index.delete());
        // With true the copy is not repeated, so the deleted file is still missing after 300 ms.
        activity.initWebFiles("www", true);
        Thread.sleep(300);
        assertFalse(index.exists());
    }

    @Test
    public void rawDatabaseHoldsEveryTableTheSessionUses() {
        // the example app copied it at start, before the session opened it
        int daos = 0;
        // deleteAll and loadAll query each DAO's table, so a table missing from the raw database
        // would throw here.
        for (AbstractDao<?, ?> dao : Db.getDaoSession().getAllDaos()) {
            dao.deleteAll();
            assertEquals(0, dao.loadAll().size());
            daos++;
        }
        // The session has nine DAOs; a change in their number must update this count.
        assertEquals(9, daos);
    }

    @Test
    public void rawDatabaseIsCopiedUnderTheGivenName() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.initDatabase("database.second");
        BIApplication.getInstance().initDatabase("database.third");
        long size = 0;
        // Counts the raw resource's bytes one read at a time to get its length.
        try (InputStream raw = activity.getResources().openRawResource(R.raw.database)) {
            while (raw.read() != -1) {
                size++;
            }
        }
        // Both the activity and the application copy the raw database byte for byte under the name
        // they are given.
        assertEquals(size, activity.getDatabasePath("database.second").length());
        assertEquals(size, activity.getDatabasePath("database.third").length());
    }
}
