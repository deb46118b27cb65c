/*
 * Exercises RecordPlugin through a CordovaPage built on the started example app, sending JSON
 * arguments and reading the replies. A StubServer on a temporary folder receives recording uploads
 * through the "example.server" property. startExample also fills the shared players list with
 * every MediaPlayer created, and AtyRecordTest and TapeUploadUtilTest reuse it. The tests cover
 * the plain record, play, upload and delete cycle, the dialog that counts seconds up, and the
 * 60-second limited recording.
 */
package com.bi.mobile.plugins.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;
import com.dsfa.hybridmobilelib.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class RecordPluginTest {

    /** 本次测试建出的播放器 */
    public static final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Server root; uploaded recordings are expected under its upload/ folder.
     */
    static File folder;
    static StubServer server;
    CordovaPage page;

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

    /** 示例应用启动，记下建出的播放器 */
    public static ExampleActivity startExample() throws InterruptedException {
        // The config flag is set before ExampleRun.start so the start-up reads it.
        BiConfig.getInstance().setNoCheckVervison(true);
        players.clear();
        // The listener is replaced on each call, and the list is cleared first, so index 0 is
        // always the first player made since this start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return ExampleRun.start();
    }

    @Before
    public void start() throws Exception {
        page = new CordovaPage(startExample());
    }

    /**
     * A null id sends "{}", else the id is wrapped, e.g. "abc" gives {"recordId":"abc"}; waitMs
     * goes to exec, and an empty list means no reply came within it.
     */
    List<CordovaPage.Reply> call(String action, String recordId, long waitMs) throws Exception {
        return page.exec("RecordPlugin", action, recordId == null ? "{}" : "{\"recordId\":\"" + recordId + "\"}", waitMs);
    }

    /** 录音框里的秒数，如 "3s" */
    static int seconds(Dialog dialog) {
        // Idling first lets queued timer updates reach the label; the "s" is stripped before
        // parsing, so "3s" becomes 3.
        shadowOf(Looper.getMainLooper()).idle();
        return Integer.parseInt(((TextView) dialog.findViewById(R.id.tv_record_limit)).getText().toString().replace("s", ""));
    }

    @Test
    public void recordStopPlayUploadDelete() throws Exception {
        // 插件销毁过两次（页面重建），共用的录音工具照样能播放
        RecordPluginUtils.getInstance().onDestroy();
        RecordPluginUtils.getInstance().onDestroy();
        // A stop with no recording in progress answers the failure message, even after the double
        // destroy.
        assertEquals("录音失败", call("recordStop", null, 5000).get(0).message);
        // 开始录音的调用在停止时才得到回答
        assertTrue(call("recordStart", null, 100).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        List<CordovaPage.Reply> stop = call("recordStop", null, 5000);
        // Both the held start call and the stop call get the same recording JSON.
        assertEquals(stop.get(0).message, stop.get(1).message);
        JSONObject info = new JSONObject(stop.get(0).message);
        String id = info.getString("id");
        File file = new File(info.getString("path"));
        assertEquals(id, info.getString("name"));
        assertEquals(file.length(), info.getLong("size"));
        assertEquals(file.getPath(), RecordManager.getInstance().getRecordById(id).getFilePath());

        assertTrue(call("recordPlay", id, 300).isEmpty());
        assertTrue(players.get(0).isPlaying());
        call("recordPlayStop", null, 100);
        assertFalse(players.get(0).isPlaying());

        // 上传途中又有调用，上传结果仍回到上传的调用
        List<CordovaPage.Reply> replies = call("recordUpload", id, 0);
        replies.addAll(call("recordPause", null, 0));
        // Polls only when fewer than two replies are in, up to 5000 ms.
        replies.addAll(page.poll(replies.size() < 2 ? 5000 : 0));
        CordovaPage.Reply bad = replies.get(replies.get(0).ok ? 1 : 0);
        assertFalse(bad.ok);
        assertTrue(bad.message, bad.message.contains("无效方法[recordPause]"));
        JSONArray uploaded = new JSONArray(replies.get(replies.get(0).ok ? 0 : 1).message);
        assertEquals(file.getName(), uploaded.getJSONObject(0).getString("name"));
        assertTrue(new File(folder, "upload/" + file.getName()).isFile());

        // Deleting removes both the file on disk and its RecordManager row.
        call("recordDeleteLoccal", id, 100);
        assertFalse(file.exists());
        assertNull(RecordManager.getInstance().getRecordById(id));
    }

    @Test
    public void dialogCountsSecondsAndCompleteSaves() throws Exception {
        assertTrue(call("recordStartHasDialog", null, 100).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int first = seconds(dialog);
        // A real 1.1 s sleep is used here, and seconds() idles the looper before each read, so the
        // count must have risen.
        Thread.sleep(1100);
        assertTrue(seconds(dialog) > first);

        dialog.findViewById(R.id.btn_record_complete).performClick();
        assertFalse(dialog.isShowing());
        String path = RecordPluginUtils.getInstance().getRecordPath();
        assertEquals(path, new JSONObject(page.poll(1000).get(0).message).getString("path"));
        // The record id is the file name without ".amr", e.g. ".../abc.amr" gives "abc".
        assertEquals(path, RecordManager.getInstance().getRecordById(new File(path).getName().replace(".amr", "")).getFilePath());
    }

    @Test
    public void limitCountsDownFromSixtyAndStops() throws Exception {
        assertTrue(call("recordLimit", null, 100).isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(60, seconds(dialog));
        // Advancing the looper clock 61 s carries the countdown past 60, which closes the dialog
        // and saves the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(dialog.isShowing());
        File file = new File(RecordPluginUtils.getInstance().getRecordPath());
        String id = file.getName().replace(".amr", "");
        assertEquals(file.getPath(), RecordManager.getInstance().getRecordById(id).getFilePath());

        // 文件已不在：播放回答“文件不存在”
        assertTrue(file.delete());
        assertEquals("文件不存在", call("recordPlay", id, 5000).get(0).message);
    }
}
