/*
 * Records microphone audio into a new AMR file under external storage, and polls its loudness on a
 * background thread for a VolumeChangeListener. When stopRecord ends capture, it loads the
 * finished file into the MediaPlayer through setMediaUrl, so the duration becomes known
 * asynchronously. isReady is false until the player reports it is prepared, and it gates play,
 * stopPlay and getDuration. recordPrepared marks a started recorder for stopRecord and keeps the
 * volume thread looping; clearing it ends that thread.
 */
package com.bi.mobile.plugins.record;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bi.mobile.app.BIApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class RecordUtils {
    private static final String TAG = "-VoiceUtils-";

    private Context context;

    private boolean isReady;

    /**
     * 播放器
     */
    private MediaPlayer player;
    /**
     * Length of the loaded audio in milliseconds, read in the prepared callback.
     */
    private int duration;
    /**
     * 录音工具
     */
    private MediaRecorder recorder;
    /**
     * Target file of the latest recording; stopRecord checks that it exists before stopping.
     */
    private File file;
    private String mediaPrepared;
    //录音是否已开始，为了实时获取音量
    private boolean recordPrepared;

    public RecordUtils(Context context) {
        this.context = context;
    }

    /**
     * 开始播放
     */
    public void play() {
        if (player != null && isReady) {
            // Seeking to 0 while playing makes start restart from the beginning instead of
            // continuing.
            if (player.isPlaying()) {
                player.seekTo(0);
            }
            player.start();
        }
    }

    /**
     * 结束播放
     */
    public void stopPlay() {
        if (player != null && isReady) {
            if (player.isPlaying()) {
                player.stop();
                // A stopped player must be prepared again; the next setMediaUrl does that.
                isReady = false;
            }
        }
    }

    /**
     * 设置音频地址
     *
     * @param mediaUrl 音频绝对地址
     */
    public void setMediaUrl(String mediaUrl, final MediaReadyListener listener) {
        // Cleared first so that play and getDuration ignore the player until the new source is
        // prepared.
        isReady = false;

        // reset returns an existing player to its idle state, which setDataSource requires.
        if (player == null)
            player = new MediaPlayer();
        else
            player.reset();
        Uri playUri = Uri.parse(mediaUrl);
        try {
            player.setDataSource(context, playUri);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isReady = true;
                    duration = player.getDuration();
                    // Passes the length in milliseconds and its rounded text form, such as "9" or
                    // "1'05".
                    listener.getDuration(duration, getTime(duration));
                }
            });

        } catch (IOException e) {
            isReady = false;
            return;
        }
    }


    /**
     * 录音并通知到外面，获取音量
     *
     * @param volumeChangeListener
     * @throws IOException 如果没有录音权限或者录音准备失败，会抛出异常
     */
    public void record(VolumeChangeListener volumeChangeListener) throws IOException {
        recordPrepared = false;
        // Without mounted storage, only a toast is shown and nothing is thrown, so file stays
        // unchanged and recordPrepared stays false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "setRecordPath: 没有内存卡");
            Toast.makeText(context, "存储不可用", Toast.LENGTH_SHORT).show();
        } else {
            try {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "data" + File.separator + BIApplication.getInstance().getPackageName() + File.separator + "record/";
                File fileDir = new File(filePath);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // A random UUID gives each recording a new file, and its name contains no dot
                // before ".amr".
                String fileName = UUID.randomUUID().toString();
                file = new File(filePath + File.separator + fileName + ".amr");

                // MediaRecorder needs this order: source, output format, encoder, output file,
                // prepare, start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频输入源
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//设置输出格式
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置音频编码
                recorder.setOutputFile(file.getAbsolutePath());
                recorder.prepare();
                // Set before start so the volume thread's loop runs as soon as it begins.
                recordPrepared = true;
                recorder.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first amplitude sample is taken 200 ms after start.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        while (recordPrepared) {
                            if (recorder == null)
                                break;

                            if (volumeChangeListener != null) {
                                try {
                                    // getMaxAmplitude gives the peak since the previous call; it
                                    // is sampled about every 100 ms. A RuntimeException from it is
                                    // caught and the loop goes on until recordPrepared is cleared.
                                    volumeChangeListener.volumeChange((recorder == null ? 0 : recorder.getMaxAmplitude()));
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
            } catch (Exception e) {
                // The recorder is released and the exception rethrown, so callers report a failed
                // start to their listener.
                e.printStackTrace();
                if (null != recorder) {
                    recorder.release();
                    recorder = null;
                }
                throw e;
            }
        }
    }

    /**
     * 停止录音
     *
     * @return 录音文件的绝对路径
     */
    public String stopRecord(RecordReadyListener listener) {
        Log.i(TAG, "stopRecord: ");
        // Returns "" when no recording was started or no file was written; the listener is not
        // called then.
        if (recorder == null || !recordPrepared || file == null || !file.exists()) {
            return "";
        }
        // Clears the recorder's error and info listeners and its preview display before stopping.
        recorder.setOnErrorListener(null);
        recorder.setOnInfoListener(null);
        recorder.setPreviewDisplay(null);
        try {
            // stop throws a RuntimeException when no valid audio has been captured yet, e.g.
            // stopping right after start. The recorder is then still released and "" returned.
            recorder.stop();
            recorder.release();
            recorder = null;//保存录音文件
            recordPrepared = false;//结束音量线程
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            recordPrepared = false;
            return "";
        }
        // Loads the finished file to learn its duration; the listener fires once preparation
        // completes.
        setMediaUrl(file.getAbsolutePath(), new MediaReadyListener() {
            @Override
            public void getDuration(int duration, String s) {
                listener.getDuration(duration, s);
            }
        });
        return file.getAbsolutePath();
    }

    /**
     * 得到时长
     *
     * @return 毫秒
     */
    public int getDuration() {
        if (isReady) {
            return duration;
        }
        return 0;
    }

    /**
     * 将毫秒转换
     *
     * @param duration 毫秒
     * @return 返回转化的格式，如 9 或 1'05
     */
    private String getTime(int duration) {
        // Rounds up when 300 ms or more remain: 9300 becomes 10 and 9299 becomes 9. 65400 becomes
        // 66, which is formatted as "1'06".
        int time = duration / 1000;
        if (duration % 1000 >= 300) {
            time = time + 1;
        }
        if (time >= 60) {
            int min = time / 60;
            int seconds = time % 60;
            // Seconds under 10 get a leading zero, so 60 s becomes "1'00".
            if (seconds >= 10) {
                return min + "" + "\'" + seconds;
            } else {
                return min + "" + "\'" + "0" + seconds;
            }
        }
        return "" + time;
    }

    /**
     * 录音音量变化监听
     */
    public interface VolumeChangeListener {
        public void volumeChange(int volume);
    }

    public interface MediaReadyListener {
        public void getDuration(int duration, String s);
    }

    public interface RecordReadyListener {
        public void getDuration(int duration, String s);
    }

    /**
     * 停止并释放播放器
     */
    public void destroyMedia() {
        // Stops and releases the player; setMediaUrl creates a new one later.
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
