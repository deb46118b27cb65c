package com.bi.mobile.plugins.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.dao.manager.WjTapeManager;
import com.bi.mobile.dao.model.TapeWj;
import com.dsfa.hybridmobilelib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.bi.mobile.plugins.record.RecordPluginTest.players;
import static com.bi.mobile.plugins.tapeUpload.TapeUploadUtilTest.tape;

@RunWith(AppTestRunner.class)
public class AtyRecordTest {

    static String click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void buttonsRecordPlayStopCountAndWriteBack() throws Exception {
        RecordPluginTest.startExample();
        Activity aty = Robolectric.buildActivity(AtyRecord.class).setup().get();

        assertEquals("文件不存在", click(aty, R.id.btn_playstart));
        assertEquals("没有未同步录音", click(aty, R.id.btn_check_tape));

        assertEquals("{}", click(aty, R.id.btn_start));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_record_complete).performClick();
        JSONObject info = new JSONObject(ShadowToast.getTextOfLatestToast());
        assertTrue(new File(info.getString("path")).isFile());

        click(aty, R.id.btn_playstart);
        assertTrue(players.get(0).isPlaying());
        click(aty, R.id.btn_playstop);
        assertFalse(players.get(0).isPlaying());

        String id = info.getString("id");
        WjTapeManager.getInstance().updateTapeWjs(Arrays.asList(tape(id, null), tape("t2", "1")));
        assertEquals("1", click(aty, R.id.btn_check_tape));
        click(aty, R.id.btn_upload_record);
        List<TapeWj> open = WjTapeManager.getInstance().getNoSynTapes();
        assertEquals(1, open.size());
        assertEquals("wt-" + id, open.get(0).getWjTapeId());
    }
}
