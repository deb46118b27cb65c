/*
 * Checks that TapeUploadUtil uploads unsynced tapes that have recordings, keeps them unsynced
 * while the server is down, and retries once it is up. The class setup reserves a port and closes
 * it again, so the first attempt fails; the test later starts the server on that same port. The
 * public helpers tape and waitFor are also used by AtyRecordTest.
 */
package com.bi.mobile.plugins.tapeUpload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.dao.manager.WjTapeManager;
import com.bi.mobile.dao.model.TapeWj;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.plugins.record.RecordPluginTest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class TapeUploadUtilTest {
    static File folder;
    static int port;
    static StubServer server;

    /** 服务器先不在：第一次上传失败 */
    @BeforeClass
    public static void serverAddress() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // The probe only reserves a free port number; stopping it at once means nothing listens
        // there until the test starts the real server.
        StubServer probe = StubServer.start(0, folder);
        port = probe.getPort();
        probe.stop();
        System.setProperty("example.server", "http://localhost:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Builds a tape whose wjTapeId is "wt-" plus its id, e.g. "t2" gives "wt-t2"; isSyn may be
     * null.
     */
    public static TapeWj tape(String id, String isSyn) {
        TapeWj tape = new TapeWj();
        tape.setId(id);
        tape.setWjTapeId("wt-" + id);
        tape.setIsSyn(isSyn);
        return tape;
    }

    /**
     * Idles the main looper and polls up to 500 times, 20 ms apart (about 10 s), then fails if the
     * condition still does not hold.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void uploadsTapesWithRecordingsRetryingAfterFailure() throws Exception {
        CordovaPage page = new CordovaPage(RecordPluginTest.startExample());
        page.exec("RecordPlugin", "recordStart", "{}", 0);
        JSONObject info = new JSONObject(page.exec("RecordPlugin", "recordStop", "{}").get(0).message);
        String id = info.getString("id");
        File file = new File(info.getString("path"));
        page.exec("RecordPlugin", "recordStart", "{}", 0);
        String gone = new JSONObject(page.exec("RecordPlugin", "recordStop", "{}").get(0).message).getString("id");
        // Four tapes: two with fresh recordings and no isSyn, "no-record" with no recording and
        // isSyn "0", and "done" with isSyn "1".
        WjTapeManager.getInstance().updateTapeWjs(Arrays.asList(tape(id, null), tape(gone, null), tape("no-record", "0"), tape("done", "1")));

        TapeUploadUtil util = TapeUploadUtil.getInstance();
        // DELAY is set to 1 so the retry comes soon.
        util.DELAY = 1;
        util.checkSynTape();
        // lastSynTime above zero marks that the failed attempt has run.
        waitFor(() -> util.lastSynTime > 0);
        // The failure leaves three tapes unsynced (the two recorded and "no-record"), and the
        // recording and its file stay.
        assertEquals(3, WjTapeManager.getInstance().getNoSynTapes().size());
        assertTrue(file.exists());
        assertNotNull(RecordManager.getInstance().getRecordById(id));

        server = StubServer.start(port, folder);
        // 回答到来前，一盘录音带的录音记录已被别处删掉（如另一次上传）
        File stored = new File(folder, "tapes/tapes.json");
        // Plain sleeps without idling: this waits only until the server has written tapes.json,
        // then removes one tape's record before the reply is handled.
        for (int i = 0; i < 500 && !stored.exists(); i++) {
            Thread.sleep(20);
        }
        RecordManager.getInstance().deleteById(gone);
        waitFor(() -> RecordManager.getInstance().getRecordById(id) == null);
        assertFalse(file.exists());
        // Both recorded tapes end up synced, the one whose record was removed included, leaving
        // only "no-record".
        assertEquals(1, WjTapeManager.getInstance().getNoSynTapes().size());
        assertEquals("no-record", WjTapeManager.getInstance().getNoSynTapes().get(0).getId());
        assertTrue(new File(folder, "tapes/" + file.getName()).isFile());
        JSONObject tapes = new JSONObject(new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        assertEquals(2, tapes.length()); // 没有录音的、已同步的都不上传
        assertEquals("1", tapes.getJSONObject(id).getString("isSyn"));
        assertEquals("wt-" + id, tapes.getJSONObject(id).getString("wjTapeId"));
    }
}
