/*
 * Drives microphone recording and playback for the plugins through one lazily created shared
 * instance that wraps a single static RecordUtils. Background events such as volume samples, timer
 * ticks and the "player prepared" callback go through sendMessage to a Handler, which updates the
 * RecordDialog, starts playback or stops recording. A start method begins capture. Then stopRecord
 * ends it, stores the file through saveDb and builds a JSON description, which goes to the caller,
 * to a dialog click listener or to the listener kept from a no-dialog start. After onDestroy,
 * getInstance must be called again before further use, because onDestroy drops the handler.
 */
package com.bi.mobile.plugins.record;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.bi.mobile.app.BIApplication;
import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.utils.StringUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordPluginUtils {

    /**
     * Receives the stop result: a JSON object with id, name, size and path, or null when capture
     * failed to start or no recorded file exists.
     */
    public interface StopRecordListener {
        public void stopRecord(JSONObject jsonObject);
    }


    // url
    private static String URL_VOICE = "http://hao.1015600.com/upload/ring/000/994/779650a8291738f6e676e52c333e182a.mp3";

    /**
     * Set by every start method before capture begins and cleared only in stopRecord; it keeps a
     * second stop from touching the recorder or the database again.
     */
    private boolean isRecording;
    private RecordDialog recordDialog;
    /**
     * Static and created only inside getInstance, so every caller shares one recorder and one
     * player.
     */
    private static RecordUtils recordUtils;
    private CountDownTimer countDownTimer;
    /**
     * Holds the path returned by the last RecordUtils.stopRecord, which is "" when stopping
     * failed; it keeps that value after the stop.
     */
    private String recordPath;

    // 当前音量
    private int volume = 0;
    /**
     * True only while a 60-second countdown recording is running; stopRecord and onDestroy cancel
     * the countdown only when it is set.
     */
    private boolean isLimit;
    /**
     * Seconds left in limited mode, or seconds elapsed in unlimited mode; message 3 shows it in
     * the dialog.
     */
    private long leaveTime;
    private String time = "0.0";
    private Handler handler;
    // 不显示dialog的录音：停止时回答开始录音的调用
    private StopRecordListener stopRecordListener;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RecordPluginUtils recordPluginUtils = null;

    private RecordPluginUtils() {
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static RecordPluginUtils getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, keeps two racing threads from each building one.
        if (null == recordPluginUtils) {
            synchronized (RecordPluginUtils.class) {
                if (null == recordPluginUtils) {
                    recordPluginUtils = new RecordPluginUtils();
                    recordUtils = new RecordUtils(BIApplication.getInstance().getApplicationContext());
                    recordPluginUtils.initHandler();
                }
            }
        }
        // onDestroy clears the handler; the next plugin using the shared instance gets a new one.
        if (null == recordPluginUtils.handler) {
            recordPluginUtils.initHandler();
        }
        return recordPluginUtils;
    }

    private void initHandler() {

        // This constructor binds the handler to the Looper of the thread that calls getInstance,
        // so dialog updates run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                // Message codes: 0 shows the latest volume, 1 marks a valid duration and does
                // nothing else, 2 plays loaded audio, 3 shows leaveTime, 4 ends a countdown
                // recording, and 11 reports a recording shorter than one second.
                switch (message.what) {
                    case 0:
                        if (null != recordDialog)
                            recordDialog.setVoice(volume);
                        break;
                    case 1:
                        break;
                    case 2:
                        startPlay();
                        break;
                    case 3:
                        if (null != recordDialog) {
                            recordDialog.setTime(leaveTime + "s");
                        }

                        break;
                    case 4:
                        stopRecord();
                        break;
                    case 11:
                        Toast.makeText(BIApplication.getInstance().getApplicationContext(), "时长过短", Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
    }

    /**
     * 切换状态
     *
     * @param what 状态
     */
    private void sendMessage(int what) {

        // Between onDestroy and the next getInstance there is no handler, and messages are dropped.
        if (null != handler) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * 获取已经录好的文件路径
     *
     * @return
     */
    public String getRecordPath() {
        return recordPath;
    }


    /**
     * 开始录音（显示dialog）
     * <p/>
     * true--可以录音60秒，并且会有提示 false----不会提示，并且录多久
     *
     * @param sfIslimit 是否有限制时长
     */
    public void startRecord(boolean sfIslimit, Context context, final StopRecordListener listener) {
        // This is set before capture. If record throws, it stays true, so a later stopRecord gets
        // "" from RecordUtils and reports null.
        isRecording = true;

        try {
            // When external storage is not mounted, record only shows a toast and returns without
            // throwing, so the dialog still appears.
            recordUtils.record(new RecordUtils.VolumeChangeListener() {
                @Override
                public void volumeChange(int volume) {
                    RecordPluginUtils.this.volume = volume;
                    sendMessage(0);
                }
            });
            //dialog录音时的监听
            recordDialog = new RecordDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject jsonObject = stopRecord();
                    if (null != listener)
                        listener.stopRecord(jsonObject);

                }
            });
            recordDialog.showRecordVoice(sfIslimit);
        } catch (Exception e) {
            if (null != listener)
                listener.stopRecord(null);
            e.printStackTrace();
        }
        // The file details arrive through the dialog's stop click.
    }

    /**
     * 开始录音（不显示dialog）
     */
    public void startRecordNoDialog(Context context, final StopRecordListener listener) {
        isRecording = true;
        try {
            recordUtils.record(new RecordUtils.VolumeChangeListener() {
                @Override
                public void volumeChange(int volume) {
                    RecordPluginUtils.this.volume = volume;
                    sendMessage(0);
                }
            });
            // The listener is kept only when record succeeded. stopRecord calls it once and then
            // clears it.
            stopRecordListener = listener;
        } catch (Exception e) {
            if (null != listener)
                listener.stopRecord(null);
            e.printStackTrace();
        }
    }


    /**
     * 开始录音（自定义dialog)
     *
     * @param listener 监听stopRecord
     */
    public void startRecord(boolean sfIslimit, Context context, boolean dialog, final StopRecordListener listener) {
        // Combines both variants: with dialog true it behaves like startRecord, and otherwise like
        // startRecordNoDialog.
        isRecording = true;

        try {
            recordUtils.record(new RecordUtils.VolumeChangeListener() {
                @Override
                public void volumeChange(int volume) {
                    RecordPluginUtils.this.volume = volume;
                    sendMessage(0);
                }
            });
            //dialog录音时的监听
            if (dialog) {
                recordDialog = new RecordDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject jsonObject = stopRecord();
                        if (null != listener)
                            listener.stopRecord(jsonObject);

                    }
                });
                recordDialog.showRecordVoice(sfIslimit);
            } else {
                stopRecordListener = listener;
            }

        } catch (Exception e) {
            if (null != listener)
                listener.stopRecord(null);
            e.printStackTrace();
        }
    }


    /**
     * 录音，不限时长，每秒更新已录时间
     */
    public void startRecordNow(Context context, final StopRecordListener listener) {
        isLimit = false;
        leaveTime = 0;
        // Cancels the previous timer so that only one task increments leaveTime.
        if (null != timer) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                leaveTime++;
                sendMessage(3);
            }
        };
        // The first run has no delay, so the dialog shows "1s" at once and then one more second
        // every 1000 ms; after 2.5 s it shows "3s".
        timer.schedule(timerTask, 0, 1000);
        // Passes isLimit (false), so the dialog shows no time limit.
        startRecord(isLimit, context, listener);
    }

    /**
     * 录音，最长60秒，倒计时结束后自动停止
     */
    public void startRecordByLimit(Context context) {
        isLimit = true;
        if (null == countDownTimer) {
            // The extra 50 ms makes the first tick compute 60050 / 1000 = 60 in integer division,
            // so the display counts down from "60s". onFinish sends 4, which calls stopRecord
            // through the handler.
            countDownTimer = new CountDownTimer(60050, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    leaveTime = millisUntilFinished / 1000;
                    sendMessage(3);
                }

                @Override
                public void onFinish() {
                    sendMessage(4);
                }
            };
        } else {
            // A reused countdown is cancelled before it is started again from the full 60 seconds.
            countDownTimer.cancel();
        }
        // No listener is passed. Both the dialog click and the finish message call stopRecord,
        // which can report only to a stopRecordListener left by an earlier no-dialog start.
        startRecord(isLimit, context, null);
        countDownTimer.start();
    }

    /**
     * Package-private and shared with stopRecord and onDestroy; a cancelled Timer cannot be
     * scheduled again, so startRecordNow always creates a new one.
     */
    Timer timer;

    /**
     * 结束录音
     */
    public JSONObject stopRecord() {

        if (null != countDownTimer && isLimit) {
            countDownTimer.cancel();
            isLimit = false;
        }
        if (null != timer) {
            timer.cancel();
        }

        // On a repeated stop, this block is skipped, but recordPath keeps its value, so the same
        // file description is built and returned again.
        if (isRecording) {
            if (null != recordDialog)
                recordDialog.dismissRecordVoice();
            // The path comes back at once, while the duration callback arrives later, after
            // RecordUtils has prepared the file for playback. Under 1000 ms the callback sends the
            // too-short toast, and otherwise it stores the formatted time.
            recordPath = recordUtils.stopRecord(new RecordUtils.RecordReadyListener() {
                @Override
                public void getDuration(int duration, String s) {
                    if (duration < 1000) {
                        sendMessage(11);
                    } else {
                        time = s;
                        sendMessage(1);

                    }
                }
            });
            // saveDb ignores a blank path, so a failed stop, which gives "", stores nothing.
            saveDb(recordPath);
            isRecording = false;

        }
        // The no-dialog listener is taken and cleared before reporting, so each start notifies it
        // at most once.
        StopRecordListener startListener = stopRecordListener;
        stopRecordListener = null;
        //返回录音文件信息，没有录过音时 recordPath 为 null
        File file = new File(recordPath == null ? "" : recordPath);
        if (file.exists()) {
            String fileName = getFileName(file);
            JSONObject param = new JSONObject();
            try {
                // id and name are both the file name up to its first dot; for recordings from
                // RecordUtils that is the random UUID.
                param.put("id", fileName);
                param.put("name", fileName);
                param.put("size", file.length());
                param.put("path", recordPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != startListener)
                startListener.stopRecord(param);
            return param;
        }
        if (null != startListener)
            startListener.stopRecord(null);
        return null;
    }

    /**
     * 将数据存入到数据库
     *
     * @param path
     */
    public void saveDb(String path) {
        if (StringUtils.isNotBlank(path)) {
            File file = new File(path);
            String fileName = getFileName(file);
            RecordInfo uploadInfo = new RecordInfo();
            uploadInfo.setId(fileName);
            uploadInfo.setFileName(fileName);
            uploadInfo.setFilePath(path);
            uploadInfo.setFileSize(file.length());
            // Stores the same name-based id, name, path and current byte length that stopRecord
            // reports.
            RecordManager.getInstance().save(uploadInfo);
        }
    }

    /**
     * 获取名字
     *
     * @param file
     * @return
     */
    public String getFileName(File file) {
        // Keeps the text before the first dot: "abc.def.amr" becomes "abc". A name without a dot
        // makes indexOf return -1, so substring throws StringIndexOutOfBoundsException.
        return file.getName().substring(0, file.getName().indexOf("."));
    }


    /**
     * 加载音频，准备好后播放
     */
    public void load(String url) {

        // A null or empty url shows a toast and returns without touching the player.
        if (null == url || url.length() == 0) {

            Toast.makeText(BIApplication.getInstance().getApplicationContext(), "无效路径", Toast.LENGTH_SHORT).show();
            return;
        }
        // Once the player is prepared, message 2 starts playback on the handler's thread.
        recordUtils.setMediaUrl(url, new RecordUtils.MediaReadyListener() {
            @Override
            public void getDuration(int duration, String s) {

                time = s;
                sendMessage(2);
            }
        });
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        // RecordUtils plays only after preparation has finished; otherwise this call does nothing.
        recordUtils.play();
    }

    /**
     * 停止播放音频
     */
    public void stopPlay() {
        recordUtils.stopPlay();
    }

    /**
     * 页面销毁时调用
     */
    public void onDestroy() {

        // Drops pending messages and the handler. sendMessage then does nothing until getInstance
        // creates a new handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // The countdown is cancelled and dropped only in limited mode; otherwise it is kept for
        // reuse by startRecordByLimit.
        if (null != countDownTimer && isLimit) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Stops and releases the player only; the recorder is not touched here.
        recordUtils.destroyMedia();
    }
}
