/*
 * Opens a speech-recognition dialog when JavaScript calls the speech action and returns the
 * recognized text to that caller. execute moves to the UI thread, and showSpeechDialog builds the
 * dialog once and registers this class as its listener. onResult then turns each delivered result,
 * through fmtSpeechResult, into {"isAndroid":true,"text":...}. The callbackContext field links the
 * call to the later listener methods.
 */
package com.bi.mobile.plugins.speech;

import com.bi.mobile.utils.LogHelper;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XFSpeech extends BaseCordovaPlugin implements RecognizerDialogListener {
    public static final String TAG = "XFSpeech";
    /**
     * Replaced on every execute, so results reach whichever caller asked last; it is null until
     * the first call, which onResult checks for.
     */
    CallbackContext callbackContext;
    RecognizerDialog mDialog = null;

    @Override
    public void execute(String action, JSONObject params, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if ("speech".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSpeechDialog();
                }
            });
        }
    }

    public void showSpeechDialog() {

        // The dialog is created lazily and reused, so its init listener and result listener are
        // attached once; later calls only show it again.
        if (mDialog == null) {
            mDialog = new RecognizerDialog(this.cordova.getActivity(), new InitListener() {
                @Override
                public void onInit(int code) {
                    LogHelper.d(TAG, "onInit[" + code + "]");
                }
            });
            mDialog.setListener(this);
        }
        mDialog.show();
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        LogHelper.d(TAG, "boolean:[" + isLast + "];result:[" + recognizerResult.getResultString() + "]");
        // Only deliveries with isLast false reach the callback.
        if (!isLast && callbackContext != null) {
            JSONObject json = null;
            try {
                // An unparseable result leaves json null, which fmtSpeechResult turns into an
                // empty object, so the caller still gets a success reply.
                json = new JSONObject(recognizerResult.getResultString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject response = this.fmtSpeechResult(json);
            callbackContext.success(response);
        }
    }

    private JSONObject fmtSpeechResult(JSONObject json) {
        if (json == null) {
            return new JSONObject();
        }
        // Stays "" when ws is absent; a failure partway through keeps the words joined so far.
        String text = "";
        try {
            // Joins the first candidate of each word, for example
            // {"ws":[{"cw":[{"w":"hi"}]},{"cw":[{"w":"!"}]}]} gives "hi!". A missing step ends it.
            JSONArray ws = json.getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                text += ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject response = new JSONObject();
        try {
            response.put("isAndroid", true);
            response.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public void onError(SpeechError speechError) {
        // Errors are only logged; the JavaScript caller gets no error reply.
        LogHelper.d(TAG, "错误:[" + speechError.getErrorDescription() + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
