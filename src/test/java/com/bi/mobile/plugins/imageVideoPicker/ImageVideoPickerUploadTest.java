/*
 * Checks the plugin's upload action on its own, without the picker. Each test starts a fresh
 * activity and sends a fileList of two local files straight through the page. A stub server on a
 * free port, serving a temp folder, receives the files. The success test reads the stored bytes
 * back from that folder. The failure test points the HTTP client at a port whose server has
 * already been stopped.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.RetrofitTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ImageVideoPickerUploadTest {

    private static File folder;
    private static StubServer server;
    private ExampleActivity activity;
    /**
     * JSON array of {path} objects, photo first and video second, in the shape the picker hands to
     * the page.
     */
    private String fileList;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        server = StubServer.start(0, folder);
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the picked files, as the picker hands them to the page */
    @Before
    public void pick() throws Exception {
        BiConfig.getInstance().setNoCheckVervison(true);
        activity = ExampleRun.start();
        // The non-ASCII file name must come back unchanged as the result's name.
        File photo = new File(activity.getCacheDir(), "相片.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // Bytes that include a CR LF and two dashes, plus 0xff and a zero byte. The success test
        // requires the server copy to match byte for byte.
        Files.write(video.toPath(), new byte[]{(byte) 0xff, '\r', '\n', '-', '-', 0});
        fileList = new JSONArray().put(new JSONObject().put("path", photo.getPath()))
                .put(new JSONObject().put("path", video.getPath())).toString();
    }

    @Test
    public void uploadStoresFilesAndAnswersEachResult() throws Exception {
        CordovaPage.Reply reply = new CordovaPage(activity).exec("ImageVideoPickerPlugins", "upload",
                "{\"fileList\":" + fileList + "}").get(0);
        assertTrue(reply.toString(), reply.ok);
        // One result per file, in fileList order, each with name, size, url and a server-side
        // path.
        JSONArray results = new JSONArray(reply.message);
        assertEquals(2, results.length());
        JSONObject video = results.getJSONObject(1);
        assertEquals("clip.mp4", video.getString("name"));
        assertEquals(6, video.getLong("size"));
        assertEquals("http://localhost:" + server.getPort() + "/upload/clip.mp4", video.getString("url"));
        assertEquals("相片.jpg", results.getJSONObject(0).getString("name"));
        assertArrayEquals(new byte[]{(byte) 0xff, '\r', '\n', '-', '-', 0},
                Files.readAllBytes(new File(folder, video.getString("path")).toPath()));
    }

    @Test
    public void uploadToUnreachableServerAnswersError() throws Exception {
        // Starting and then stopping a server leaves a port with nothing listening on it.
        StubServer gone = StubServer.start(0, folder);
        gone.stop();
        // The assertion below expects the error message to name this port, so the upload has to go
        // to the base URL built here.
        new RetrofitTool.Builder().baseUrl("http://localhost:" + gone.getPort() + "/").client(RetrofitTool.getClient()).build();
        CordovaPage.Reply reply = new CordovaPage(activity).exec("ImageVideoPickerPlugins", "upload",
                "{\"limitCount\":9,\"fileList\":" + fileList + "}").get(0);
        assertFalse(reply.ok);
        assertTrue(reply.message, reply.message.contains(":" + gone.getPort()));
    }
}
