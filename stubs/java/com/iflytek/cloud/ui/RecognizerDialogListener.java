// Stand-in for the iFlytek MSC SDK's RecognizerDialogListener (com.iflytek.cloud.ui), as XFSpeech
// implements it.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
