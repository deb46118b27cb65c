/*
 * An activity for trying out the recording tools by hand. onCreate binds five buttons to onClick,
 * which branches on the view id. The branches start a recording with its dialog through the
 * RecordPluginUtils singleton, play the last recording, stop playback, count unsynced tapes, or
 * upload them. Playback depends on an earlier start whose listener filled in path. The upload
 * pairs each unsynced TapeWj with the RecordInfo of the same id. For every tape the server
 * returns, it deletes the local file and record and writes that tape back through WjTapeManager.
 */
package com.bi.mobile.plugins.record;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.bi.mobile.dao.manager.RecordManager;
import com.bi.mobile.dao.manager.WjTapeManager;
import com.bi.mobile.dao.model.TapeWj;
import com.bi.mobile.dream_http.entity.upload.UploadRecordEntity;
import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.http.api.service.HttpCallback;
import com.bi.mobile.utils.StringUtils;
import com.bi.mobile.utils.ToastUtils;
import com.dsfa.hybridmobilelib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives recording, playback and tape sync from buttons. recordId and path hold the result of the
 * most recent recording.
 */
public class AtyRecord extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both stay empty until a recording stops with a result. An empty path fails the existence
     * check in the play branch, which then only shows a toast.
     */
    String recordId = "";
    String path = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_record);
        Button btn_start = findViewById(R.id.btn_start);
        Button btn_playstart = findViewById(R.id.btn_playstart);
        Button btn_stop = findViewById(R.id.btn_playstop);
        Button btn_check = findViewById(R.id.btn_check_tape);
        Button btn_upload = findViewById(R.id.btn_upload_record);
        btn_start.setOnClickListener(this);
        btn_playstart.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        btn_upload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // library R ids are not constant, so no switch here
        int viewId = view.getId();
        if (viewId == R.id.btn_start) {
            // The listener runs when the recording stops; a null object means the recording
            // failed.
            RecordPluginUtils.getInstance().startRecordNow(this, new RecordPluginUtils.StopRecordListener() {
                @Override
                public void stopRecord(JSONObject object) {
                    if (object != null) {
                        ToastUtils.toast(AtyRecord.this, object.toString());
                        Log.e("----->", object.toString());
                        try {
                            // If a key is missing, getString throws and the exception is caught.
                            // recordId may then be updated while path keeps its previous value.
                            recordId = object.getString("id");
                            path = object.getString("path");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        ToastUtils.toast(AtyRecord.this, "录音失败");
                    }
                }
            });
        } else if (viewId == R.id.btn_playstart) {
            File file = new File(path);
            if (file.exists()) {
                RecordPluginUtils.getInstance().load(path);
                Log.e("----->", file.getName());
                // Logs the name up to its first dot; for example, "a.b.amr" logs "a".
                Log.e("----->", file.getName().substring(0, file.getName().indexOf(".")));
            } else {
                ToastUtils.toast(AtyRecord.this, "文件不存在");
            }
        } else if (viewId == R.id.btn_playstop) {
            RecordPluginUtils.getInstance().stopPlay();
        } else if (viewId == R.id.btn_check_tape) {
            List<TapeWj> noSynTapes = WjTapeManager.getInstance().getNoSynTapes();
            if (noSynTapes != null && noSynTapes.size() > 0) {
                // The toast shows only the count of unsynced tapes.
                ToastUtils.toast(AtyRecord.this, noSynTapes.size() + "");
            } else {
                ToastUtils.toast(AtyRecord.this, "没有未同步录音");
            }
        } else if (viewId == R.id.btn_upload_record) {
            uploadTape();
        }
    }

    // 上传未同步录音
    private void uploadTape() {
        // files and taps grow together, so entry i in taps describes file i. A tape is added to
        // both only when its record has a non-blank path.
        List<String> files = new ArrayList<>();
        JSONArray taps = new JSONArray();
        List<TapeWj> tapeWjs = WjTapeManager.getInstance().getNoSynTapes();
        if (tapeWjs != null && tapeWjs.size() > 0) {
            for (int i = 0; i < tapeWjs.size(); i++) {
                TapeWj wj = tapeWjs.get(i);
                String id = wj.getId();
                // A tape without a record has no file and is skipped.
                RecordInfo record = RecordManager.getInstance().getRecordById(id);
                // A missing record yields null, and the blank check below then skips that tape.
                String recordPath = record == null ? null : record.getFilePath();
                if (StringUtils.isNotBlank(recordPath)) {
                    files.add(recordPath);
                    com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                    jsonObject.put("id", id);
                    jsonObject.put("wjTapeId", wj.getWjTapeId());
                    jsonObject.put("areaCode", wj.getAreaCode());
                    jsonObject.put("wjId", wj.getWjId());
                    jsonObject.put("name", wj.getName());
                    jsonObject.put("path", wj.getPath());
                    taps.add(jsonObject);
                }
            }
        }
        // The request is sent even when no tape qualified, in which case both lists are empty.
        HttpPhManager.uploadTapes(files, taps, new HttpCallback<UploadRecordEntity>() {
            @Override
            public void success(UploadRecordEntity responseEntity) {
                if (responseEntity != null && responseEntity.isSuccess()) {
                    // Only the tapes the server returns here are cleaned up locally; unsynced
                    // tapes it leaves out remain as they were.
                    List<TapeWj> tapeWjs = responseEntity.getData();
                    if (tapeWjs != null && tapeWjs.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < tapeWjs.size(); i++) {
                            jsonArray.add(tapeWjs.get(i).getJsonObject());
                            RecordInfo record = RecordManager.getInstance().getRecordById(tapeWjs.get(i).getId());
                            // If the record is gone the path becomes "", a file that does not
                            // exist, so nothing is deleted.
                            String pathTapeI = record == null ? "" : record.getFilePath();
                            File file = new File(pathTapeI);
                            if (file.exists()) {
                                file.delete();
                            }
                            // The record row is removed after its file, so the lookup above could
                            // still find the path.
                            RecordManager.getInstance().deleteById(tapeWjs.get(i).getId());
                        }
                        // The server's versions of the returned tapes are written back through
                        // WjTapeManager.
                        WjTapeManager.getInstance().updateTapeWjs(tapeWjs);
                        // The toast lists the JSON of every tape the server returned.
                        ToastUtils.toast(AtyRecord.this, jsonArray.toString());
                    } else {
                        ToastUtils.toast(AtyRecord.this, "上传成功0个");
                    }
                } else {
                    ToastUtils.toast(AtyRecord.this, "上传失败");
                }
            }

            @Override
            public void fail(HttpCallback.HttpError error) {
                // Network or request failures show the error's message as a toast.
                ToastUtils.toast(AtyRecord.this, error.getErrorMsg());
            }
        });
    }
}
