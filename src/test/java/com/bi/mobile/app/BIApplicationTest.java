/*
 * Tests of the application Robolectric starts, cast to BIApplication. They check how its onCreate
 * sets up BiConfig, Retrofit and the preferences, and where the version file address comes from.
 */
package com.bi.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.ExampleApplication;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.RetrofitTool;
import com.bi.mobile.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

@RunWith(AppTestRunner.class)
public class BIApplicationTest {

    @Test
    public void onCreateSetsUpConfigClientsAndPreferences() {
        BIApplication app = (BIApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BIApplication.getInstance());
        assertTrue(BiConfig.getInstance().isDebug());
        assertEquals(ExampleApplication.serverUrl(), BiConfig.getInstance().getBaseUrl());
        // Retrofit's base URL matches BiConfig's, so both were built from
        // ExampleApplication.serverUrl().
        assertEquals(ExampleApplication.serverUrl(), RetrofitTool.getRetrofit().baseUrl().toString());
        // the debug flag was set before the client was built: full bodies are logged
        HttpLoggingInterceptor logging = null;
        // Keeps the last HttpLoggingInterceptor found; with none, logging stays null and getLevel
        // fails the test.
        for (Interceptor interceptor : RetrofitTool.getClient().interceptors()) {
            if (interceptor instanceof HttpLoggingInterceptor) {
                logging = (HttpLoggingInterceptor) interceptor;
            }
        }
        assertEquals(HttpLoggingInterceptor.Level.BODY, logging.getLevel());
        SharedPreferencesUtil.putData("user", "u1");
        // putData writes to bi_sharepreferences, the file name passed to getInstance at start-up.
        assertEquals("u1", app.getSharedPreferences("bi_sharepreferences", 0).getString("user", null));
    }

    @Test
    public void versionServerFileIsTheAppsOwnWithoutDebugConfig() {
        // Without a debug config, the version file is version.json under the server URL.
        assertEquals(ExampleApplication.serverUrl() + "version.json", BIApplication.getInstance().getVersionServerFile());
    }

    @Test
    public void debugConfigOverridesVersionServerFile() throws Exception {
        // Writes dsfm.cfg to external storage; its versionServerFile entry replaces the default
        // address.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "dsfm.cfg"))) {
            writer.write("{\"versionServerFile\":\"http://localhost:9/debug-version.json\"}");
        }
        assertEquals("http://localhost:9/debug-version.json", BIApplication.getInstance().getVersionServerFile());
    }
}
