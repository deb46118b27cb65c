/*
 * Drives the AtyRecord screen through its buttons under Robolectric and checks the toasts, the
 * recorded file and the tape upload. Before any test, a StubServer is started on a temporary
 * folder and its address is put in the "example.server" system property, so uploads from the app
 * land in that folder. The single test records, plays and stops, counts unsynced tapes, then
 * uploads. It reuses RecordPluginTest's list of created players and TapeUploadUtilTest's tape
 * builder and polling helper.
 */
package com.bi.mobile.plugins.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.dao.manager.WjTapeManager;
import com.dsfa.hybridmobilelib.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

import static com.bi.mobile.plugins.record.RecordPluginTest.players;
import static com.bi.mobile.plugins.tapeUpload.TapeUploadUtilTest.tape;
import static com.bi.mobile.plugins.tapeUpload.TapeUploadUtilTest.waitFor;

@RunWith(AppTestRunner.class)
public class AtyRecordTest {
    private static File folder;
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // Port 0 lets the server take any free port; getPort then gives the real one for the
        // property.
        server = StubServer.start(0, folder);
        System.setProperty("example.server", "http://localhost:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A click only queues work on the main looper, so idling it makes the latest toast belong to
     * this click; when the click shows no toast, the text returned is still that of an earlier
     * toast.
     */
    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buttonsRecordPlayStopCountAndUpload() throws Exception {
        // startExample clears the shared player list and records each new MediaPlayer, so
        // players.get(0) below is the first player this test creates.
        RecordPluginTest.startExample();
        Activity aty = Robolectric.buildActivity(AtyRecord.class).setup().get();

        assertEquals("文件不存在", click(aty, R.id.btn_playstart));
        assertEquals("没有未同步录音", click(aty, R.id.btn_check_tape));

        click(aty, R.id.btn_start);
        // The complete button lives in the dialog that btn_start opened, not in the activity;
        // clicking it saves the recording and toasts its JSON, which includes id and path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_complete).performClick();
        JSONObject info = new JSONObject(ShadowToast.getTextOfLatestToast());
        assertTrue(new File(info.getString("path")).isFile());

        click(aty, R.id.btn_playstart);
        assertTrue(players.get(0).isPlaying());
        click(aty, R.id.btn_playstop);
        assertFalse(players.get(0).isPlaying());

        String id = info.getString("id");
        // Of these two tapes only the first has no isSyn, and the count button then reports "1",
        // so a tape with isSyn "1" is not counted.
        WjTapeManager.getInstance().updateTapeWjs(Arrays.asList(tape(id, null), tape("t2", "1")));
        assertEquals("1", click(aty, R.id.btn_check_tape));
        click(aty, R.id.btn_upload_record);
        // The upload finishes off the test thread; waitFor idles the looper and polls up to 500
        // times, 20 ms apart.
        waitFor(() -> WjTapeManager.getInstance().getNoSynTapes().isEmpty());
        File file = new File(info.getString("path"));
        // After upload the local recording is gone, while the server folder holds its copy under
        // tapes/ plus tapes.json.
        assertFalse(file.exists());
        assertTrue(new File(folder, "tapes/" + file.getName()).isFile());
        assertTrue(new File(folder, "tapes/tapes.json").isFile());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wt-" + id));
    }
}
