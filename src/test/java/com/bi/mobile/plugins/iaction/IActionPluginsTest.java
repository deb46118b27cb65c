/*
 * Tests of the IActionPlugins actions downloadPhoto, downloadFile, callPhone and openApp, driven
 * through CordovaPage on ExampleActivity. One StubServer serves a temporary folder for every test
 * in the class. Its address goes into the example.server system property before any test runs.
 * @Before starts a new activity and page for each test. Downloads finish in the background, so
 * those tests poll for replies or toasts up to 250 times at 20 ms, about 5 s.
 */
package com.bi.mobile.plugins.iaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class IActionPluginsTest {

    /**
     * Test bytes served as img/photo.png and compared with the saved copy.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    private static File folder;
    private static StubServer server;
    private ExampleActivity activity;
    private CordovaPage page;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        new File(folder, "img").mkdirs();
        Files.write(new File(folder, "img/photo.png").toPath(), IMAGE);
        Files.write(new File(folder, "notice.txt").toPath(), "通知".getBytes("UTF-8"));
        // Started with port 0; the port actually used is read back with getPort.
        server = StubServer.start(0, folder);
        // Set once here, so it is already in place when each test's app starts.
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        // AppTestRunner resets BiConfig before each test, so the flag is set again each time.
        BiConfig.getInstance().setNoCheckVervison(true);
        activity = ExampleRun.start();
        page = new CordovaPage(activity);
    }

    @Test
    public void downloadPhotoSavesIntoGalleryAndToasts() throws Exception {
        String url = "http://localhost:" + server.getPort() + "/img/photo.png";
        // The immediate reply is OK; the save itself is confirmed later by the toast.
        assertEquals("OK OK", page.exec("IActionPlugins", "downloadPhoto", "{\"url\":\"" + url + "\"}").get(0).toString());
        List<String> toasts = page.newToasts();
        for (int i = 0; i < 250 && toasts.isEmpty(); i++) {
            page.poll(20);
            toasts = page.newToasts();
        }
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        // The photo lands in the public Pictures directory under the URL's file name, and the
        // toast names that path.
        assertEquals("[图片已保存至" + saved.getAbsolutePath() + "]", toasts.toString());
        assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast asks the media scanner to index the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void downloadFileSavesByTitleOrAnswersError() throws Exception {
        // 两个下载同时进行，各自回到自己的调用
        List<CordovaPage.Reply> replies = page.exec("IActionPlugins", "downloadFile", "{\"url\":\"notice.txt\",\"title\":\"a.txt\"}", 0);
        // Both calls pass 0 and are started together; the loop then gathers both replies, in
        // either order.
        replies.addAll(page.exec("IActionPlugins", "downloadFile", "{\"url\":\"gone.txt\",\"title\":\"b.txt\"}", 0));
        for (int i = 0; i < 250 && replies.size() < 2; i++) {
            replies.addAll(page.poll(20));
        }
        File saved = new File(BiConfig.getFilePath(), "a.txt");
        // A relative url is fetched from the server. title names the file saved in BiConfig's file
        // directory, and the reply carries its path.
        assertTrue(replies.toString(), replies.toString().contains("OK " + saved.getAbsolutePath()));
        assertTrue(replies.toString(), replies.toString().contains("ERROR 404 Not Found"));
        assertEquals("通知", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // A failed download leaves no file under its title.
        assertFalse(new File(BiConfig.getFilePath(), "b.txt").exists());
    }

    @Test
    public void callPhoneDialsForType1AndCallsOtherwise() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // callType "1" opens the dialer with the number filled in.
        page.exec("IActionPlugins", "callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"1\"}", 0);
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Any other callType, here "0", places the call directly.
        page.exec("IActionPlugins", "callPhone", "{\"phoneNumber\":\"10086\",\"callType\":\"0\"}", 0);
        assertEquals(Intent.ACTION_CALL, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void openAppLaunchesInstalledOrOpensDownloadPage() throws Exception {
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registers an installed app with a launcher activity so its package resolves.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        ShadowActivity shadow = shadowOf(activity);

        page.exec("IActionPlugins", "openApp", "{\"appUrl\":\"com.example.other\",\"appDownUrl\":\"\"}", 0);
        // An installed package is started at its launcher activity.
        assertEquals(main, shadow.getNextStartedActivity().getComponent());
        // An unknown package opens appDownUrl with a view intent.
        page.exec("IActionPlugins", "openApp", "{\"appUrl\":\"com.example.none\",\"appDownUrl\":\"https://d.example/a.apk\"}", 0);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://d.example/a.apk", view.getDataString());
        // An empty appUrl is answered with an error and starts nothing.
        assertEquals("ERROR appUrl不能为空", page.exec("IActionPlugins", "openApp", "{\"appUrl\":\"\",\"appDownUrl\":\"\"}").get(0).toString());
    }
}
