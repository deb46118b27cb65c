// Stand-in for the iFlytek MSC SDK's RecognizerDialog (com.iflytek.cloud.ui). No speech engine:
// the user types the text, each space-separated word of it coming back as one word of the
// recognizer's JSON shape {"ws":[{"cw":[{"w":word}]}, ...]} through onResult(result, false);
// cancelling reports onError.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
    public static final int ERROR_CANCELED = 20017;

    private final AlertDialog dialog;
    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        input = new EditText(context);
        input.setHint("请输入要识别的内容");
        // The OK button always passes isLast false, so a listener that acts only on the final
        // piece never gets one; the iFlytek dialog marks its last result with isLast true.
        dialog = new AlertDialog.Builder(context)
                .setTitle("语音输入")
                .setView(input)
                .setPositiveButton("确定", (d, which) -> listener.onResult(new RecognizerResult(toJson(input.getText().toString())), false))
                .setNegativeButton("取消", (d, which) -> cancel())
                .setOnCancelListener(d -> cancel())
                .create();
        initListener.onInit(0);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        input.setText("");
        dialog.show();
    }

    private void cancel() {
        listener.onError(new SpeechError(ERROR_CANCELED, "用户取消"));
    }

    private static String toJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split(" ")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
            }
            return new JSONObject().put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
