/*
 * Checks the XFSpeech plugin's speech action, which opens an AlertDialog with a text field in its
 * custom area. Typing text and pressing the positive button answers the page with JSON carrying
 * isAndroid and the text. Opening the dialog again reuses it with the field emptied, and
 * cancelling sends the page nothing.
 */
package com.bi.mobile.plugins.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.utils.BiConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class XFSpeechTest {

    @Test
    public void speechAnswersTypedTextAndCancelAnswersNothing() throws Exception {
        // Permissions are granted before the activity is built so its start-up finds them already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        BiConfig.getInstance().setNoCheckVervison(true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Idling lets start-up work queued on the main looper finish before the page is wrapped.
        shadowOf(Looper.getMainLooper()).idle();
        CordovaPage page = new CordovaPage(activity);

        assertTrue(page.exec("XFSpeech", "speech", "{}", 100).isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text field is the first child of the dialog's custom container.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        input.setText("你好 世界");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject result = new JSONObject(page.poll(2000).get(0).message);
        assertEquals(true, result.getBoolean("isAndroid"));
        // Spaces are dropped from the typed text: "你好 世界" comes back as "你好世界".
        assertEquals("你好世界", result.getString("text"));

        // 同一个对话框再次打开，输入框已清空；取消只记日志，页面得不到结果
        assertTrue(page.exec("XFSpeech", "speech", "{}", 100).isEmpty());
        // The same EditText object is read, which shows the dialog and its field are reused.
        assertEquals("", input.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(page.poll(300).isEmpty());
    }
}
