/*
 * Checks that CachePlugin's execute action deletes files in the internal cache, the external cache
 * and the app's record folder on external storage, and replies "OK OK".
 */
package com.bi.mobile.plugins.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

@RunWith(AppTestRunner.class)
public class CachePluginTest {

    /**
     * Creates the directory if needed, then a new file in it; createNewFile returns false for a
     * file that already exists, which fails the test.
     */
    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void executeEmptiesCachesAndRecordings() throws Exception {
        BiConfig.getInstance().setNoCheckVervison(true);
        ExampleActivity activity = ExampleRun.start();
        File cached = touch(new File(activity.getCacheDir(), "pages"), "a.tmp");
        File externalCached = touch(activity.getExternalCacheDir(), "b.tmp");
        File recording = touch(new File(Environment.getExternalStorageDirectory(), "data/" + activity.getPackageName() + "/record"), "r1.amr");

        // Sends CachePlugin the action execute with empty params and collects the replies.
        List<CordovaPage.Reply> replies = new CordovaPage(activity).exec("CachePlugin", "execute", "{}");
        assertEquals("OK OK", replies.get(0).toString());
        assertFalse(cached.exists());
        assertFalse(externalCached.exists());
        assertFalse(recording.exists());
    }
}
