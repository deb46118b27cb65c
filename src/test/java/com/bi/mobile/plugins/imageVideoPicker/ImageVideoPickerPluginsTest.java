/*
 * Drives the image/video picker plugin end to end under Robolectric. A page call to the plugin
 * starts ImagePickerActivity for a result. The test builds that activity from the started intent,
 * clicks its grid and buttons, and then passes the picker's result back to the host activity to
 * read the page's reply. MediaProvider is registered under the MediaStore authority before each
 * test and supplies the rows the grid shows. A stub server on a free port, serving a temp folder,
 * receives uploads. Call openPicker before answer, because answer takes the start-for-result that
 * openPicker only peeked at.
 */
package com.bi.mobile.plugins.imageVideoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.plugins.imageVideoPicker.videoPicker.ImagePickerActivity;
import com.bi.mobile.utils.BiConfig;
import com.dsfa.hybridmobilelib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class ImageVideoPickerPluginsTest {
    /**
     * Temp directory the stub server serves and writes into. The video test finds the uploaded
     * file under its upload/ subfolder.
     */
    private static File folder;
    private static StubServer server;
    private ExampleActivity activity;
    private CordovaPage page;

    /** 设备的媒体库：图片两张、视频一个，只有路径列 */
    public static class MediaProvider extends ContentProvider {
        /**
         * Builds a cursor with the caller's projection as its columns. The images URI gets rows
         * a.jpg and b.jpg, and every other URI gets one row, v.mp4, all under DCIM in external
         * storage. Selection, args and sort order are ignored, so rows always come back in this
         * fixed order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String dir = Environment.getExternalStorageDirectory() + "/DCIM/";
            // The grid counts in the tests follow from this: two images plus the capture entry
            // give 3 items, and one video plus the record entry give 2.
            for (String name : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? new String[]{"a.jpg", "b.jpg"} : new String[]{"v.mp4"}) {
                cursor.addRow(new Object[]{dir + name});
            }
            return cursor;
        }

        /**
         * The remaining operations do nothing. onCreate returns true so the provider counts as
         * loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // Port 0 lets the server take any free port. The real port is then published as
        // example.server.
        server = StubServer.start(0, folder);
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void start() throws Exception {
        // Set before ExampleRun.start so the flag is in place when the activity starts.
        BiConfig.getInstance().setNoCheckVervison(true);
        // Registered before the activity starts, so the picker's MediaStore queries reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = ExampleRun.start();
        page = new CordovaPage(activity);
    }

    /** 插件打开的选择页 */
    private ImagePickerActivity openPicker(String action, String args, int requestCode) throws Exception {
        // An empty reply list shows the plugin holds its answer until the picker returns. peek
        // leaves the start-for-result queued for answer. The request code tells the picture action
        // (1001) from the video actions (1002).
        assertTrue(page.exec("ImageVideoPickerPlugins", action, args, 100).isEmpty());
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // setup() runs create, start and resume, so the picker's views and grid are filled before
        // the test clicks.
        return Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
    }

    /** 选择页的结果交回启动它的页面，返回页面得到的第一个结果 */
    private CordovaPage.Reply answer(ImagePickerActivity picker) throws Exception {
        // Removes the intent that openPicker only peeked at. The picker's recorded result code and
        // data are then delivered to the host activity's onActivityResult.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return page.poll(5000).get(0);
    }

    @Test
    public void choicePicturesAnswersPickedPaths() throws Exception {
        ImagePickerActivity picker = openPicker("choicePictures", "{\"limitCount\":0}", 1001);
        assertEquals("图片", ((TextView) picker.findViewById(R.id.picker_title)).getText().toString());
        Button done = picker.findViewById(R.id.picker_done);
        // limitCount 0 still shows a cap of 9 in the done label.
        assertEquals("完成(0/9)", done.getText().toString());
        GridView grid = picker.findViewById(R.id.picker_grid);
        assertEquals(3, grid.getCount());   // 拍照入口 + 两张图片
        // Position 0 is the capture entry, so clicking 2 and then 1 picks b.jpg and then a.jpg.
        // The reply keeps this click order, not grid order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        done.performClick();

        JSONArray paths = new JSONArray(answer(picker).message);
        assertEquals(2, paths.length());
        assertTrue(paths.getJSONObject(0).getString("path").endsWith("DCIM/b.jpg"));
        assertTrue(paths.getJSONObject(1).getString("path").endsWith("DCIM/a.jpg"));
    }

    @Test
    public void choiceVideosAndUploadRecordsAndUploads() throws Exception {
        ImagePickerActivity picker = openPicker("choiceVideosAndUpload", "{\"limitCount\":0}", 1002);
        GridView grid = picker.findViewById(R.id.picker_grid);
        assertEquals(2, grid.getCount());   // 拍摄入口 + 一个视频
        // Position 0 is the record entry. It starts the camera for a result from the picker, not
        // from the host activity.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // 相机的一方：录好的视频写到 EXTRA_OUTPUT（FileProvider 的 external 即外部存储根目录）
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last segment of the output URI is used, which places the file at the storage
        // root. Its 5 bytes are what the size check below expects.
        File video = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The camera answers RESULT_OK with null data, so the picker has to use the output it
        // chose itself. It then uploads the video and finishes with the upload result.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JSONObject uploaded = new JSONArray(answer(picker).message).getJSONObject(0);
        assertEquals(video.getName(), uploaded.getString("name"));
        assertEquals(5, uploaded.getLong("size"));
        assertTrue(new File(folder, "upload/" + video.getName()).isFile());
    }

    @Test
    public void limitCancelAndEmptyPick() throws Exception {
        ImagePickerActivity picker = openPicker("choicePictures", "{\"limitCount\":1}", 1001);
        GridView grid = picker.findViewById(R.id.picker_grid);
        // With limitCount 1, the first pick (a.jpg) is accepted and the second is refused with
        // exactly one toast.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        assertEquals("[最多选择1个]", page.newToasts().toString());
        // Leaving through back gives the cancel reply.
        picker.findViewById(R.id.picker_back).performClick();
        assertEquals("取消选择", answer(picker).message);

        // The video action opened from the same page. Pressing done with nothing picked gives a
        // failure reply rather than an empty list.
        picker = openPicker("choiceVideos", "{\"limitCount\":3}", 1002);
        picker.findViewById(R.id.picker_done).performClick();
        CordovaPage.Reply reply = answer(picker);
        assertFalse(reply.ok);
        assertEquals("选择失败", reply.message);
    }
}
