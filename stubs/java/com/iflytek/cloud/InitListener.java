// Stand-in for the iFlytek MSC SDK's InitListener (com.iflytek.cloud), as XFSpeech implements it.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 表示初始化成功 */
    void onInit(int code);
}
