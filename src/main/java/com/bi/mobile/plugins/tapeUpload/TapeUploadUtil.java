/*
 * Uploads recorded tapes that are not yet synced on a fixed timer and removes the local recordings
 * the server accepts. checkSynTape starts a Timer whose task calls uploadTape. uploadTape pairs
 * each unsynced TapeWj row with the file of its RecordInfo and sends all the files and their
 * metadata in one request. The callbacks update the tape rows and delete the matching files and
 * records. isSyncing and lastSynTime are shared by the timer thread and the callbacks, so that a
 * new upload does not start while one is pending unless it has been pending longer than
 * SYN_TIMEOUT.
 */
package com.bi.mobile.plugins.tapeUpload;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.dao.manager.WjTapeManager;
import com.bi.mobile.dao.model.TapeWj;
import com.bi.mobile.dream_http.entity.upload.UploadRecordEntity;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.plugins.record.RecordInfo;
import com.bi.mobile.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TapeUploadUtil {
    private static TapeUploadUtil mInstance;
    boolean isSyncing = false;
    int DELAY = 30;//定时检查间隔（秒）
    /**
     * 1000 * 60 * 30 is 1,800,000 ms, thirty minutes.
     */
    long SYN_TIMEOUT = 1000 * 60 * 30;//同步超时时间
    long lastSynTime = 0;
    /**
     * Seconds counted since the timer started, raised by DELAY on each tick and only logged.
     */
    long time = 0;

    /**
     * Double-checked lazy singleton; every caller shares one isSyncing flag and one lastSynTime.
     */
    public static TapeUploadUtil getInstance() {
        if (mInstance == null) {
            synchronized (TapeUploadUtil.class) {
                if (mInstance == null) {
                    mInstance = new TapeUploadUtil();
                }
            }
        }
        return mInstance;
    }

    private TapeUploadUtil() {
    }

    public void checkSynTape() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                time += DELAY;
                Log.e("--->", "" + time);
                // While a request is pending, a tick retries only once lastSynTime is more than
                // SYN_TIMEOUT old; lastSynTime is set only when a response or a failure arrives.
                if (!isSyncing) {
                    uploadTape();
                } else {
                    if (System.currentTimeMillis() - lastSynTime > SYN_TIMEOUT) {
                        isSyncing = false;
                        uploadTape();
                    }
                }
            }
        };
        Timer timer = new Timer();
        // The first run comes after 1000 ms and later runs every DELAY * 1000 = 30000 ms; each
        // call to checkSynTape starts another Timer.
        timer.schedule(task, 1000, DELAY * 1000);
    }

    private void uploadTape() {
        List<String> tapePaths = new ArrayList<>();
        JSONArray tapes = new JSONArray();
        List<TapeWj> requestTapes = WjTapeManager.getInstance().getNoSynTapes();
        if (requestTapes != null && requestTapes.size() > 0) {
            for (int i = 0; i < requestTapes.size(); i++) {
                TapeWj tape = requestTapes.get(i);
                String id = tape.getId();
                RecordInfo recordInfo = RecordManager.getInstance().getRecordById(id);
                // Tapes with no record or a blank file path are skipped for both lists, so
                // tapePaths and tapes stay the same length and in the same order.
                if (recordInfo != null && StringUtils.isNotBlank(recordInfo.getFilePath())) {
                    tapePaths.add(recordInfo.getFilePath());
                    JSONObject workTape = new JSONObject();
                    workTape.put("id", id);
                    workTape.put("wjTapeId", tape.getWjTapeId());
                    workTape.put("areaCode", tape.getAreaCode());
                    workTape.put("wjId", tape.getWjId());
                    workTape.put("name", tape.getName());
                    workTape.put("path", tape.getPath());
                    tapes.add(workTape);
                }
            }

            if (tapePaths != null && tapePaths.size() > 0 && tapes != null && tapes.size() > 0) {
                // Set only when a request is sent; the callback clears it.
                isSyncing = true;
                HttpPhManager.uploadTapes(tapePaths, tapes, new HttpCallback<UploadRecordEntity>() {
                    @Override
                    public void success(UploadRecordEntity entity) {
                        isSyncing = false;
                        lastSynTime = System.currentTimeMillis();
                        if (entity != null&&entity.isSuccess()) {
                            // Cleanup follows the list the server returns, not the list sent; this
                            // inner tapes hides the outer JSON array.
                            List<TapeWj> tapes = entity.getData();
                            if (tapes != null && tapes.size() > 0) {
                                WjTapeManager.getInstance().updateTapeWjs(tapes);
                                for (int i = 0; i < tapes.size(); i++) {
                                    RecordInfo info = RecordManager.getInstance().getRecordById(tapes.get(i).getId());
                                    // The record may already be gone, e.g. removed by another upload.
                                    String path = info == null ? "" : info.getFilePath();
                                    // new File("") does not exist, so a missing record skips the
                                    // file delete while deleteById still runs.
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    RecordManager.getInstance().deleteById(tapes.get(i).getId());
                                }
                            }
                        }
                    }

                    @Override
                    public void fail(HttpCallback.HttpError error) {
                        // A failure changes no tape or record rows; it only clears the flag so
                        // that a later tick may upload again.
                        isSyncing = false;
                        lastSynTime = System.currentTimeMillis();
                    }
                });
            }

        }
    }
}
