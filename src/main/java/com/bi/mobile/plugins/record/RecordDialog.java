/*
 * Wraps an Android Dialog that shows a sound-level image, the recording time and a complete
 * button. The constructor builds the dialog and passes clicks on the complete button to the
 * caller's listener. showRecordVoice displays the dialog, while setVoice and setTime update it
 * during recording. dismissRecordVoice closes the dialog and clears its references, after which
 * setVoice returns without doing anything.
 */
package com.bi.mobile.plugins.record;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.mobile.utils.StringUtils;
import com.dsfa.hybridmobilelib.R;

/**
 * @Description: 录音弹框
 */
public class RecordDialog {

    private Dialog mRecordDialog;
    private ImageView dialogImg;
    private TextView tvCurrentTime;
    private boolean isLimitTime;

    public RecordDialog(Context context, View.OnClickListener listener) {
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(context, R.style.dialog);
            mRecordDialog.setContentView(R.layout.dialog_record);
            dialogImg = mRecordDialog.findViewById(R.id.record_dialog_img);
            dialogImg.setImageResource(R.drawable.record_animate_01);
            Button btn_complete = mRecordDialog.findViewById(R.id.btn_record_complete);
            btn_complete.setOnClickListener(listener);
            tvCurrentTime = mRecordDialog.findViewById(R.id.tv_record_limit);
            // Touches outside the dialog do not close it; it closes through dismissRecordVoice.
            mRecordDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showRecordVoice(boolean isLimitTime) {
        this.isLimitTime = isLimitTime;
        // The time text is made visible on every show, whatever the isLimitTime value.
        tvCurrentTime.setVisibility(View.VISIBLE);
        mRecordDialog.show();
    }

    public void dismissRecordVoice() {
        if (mRecordDialog != null && mRecordDialog.isShowing()) {
            mRecordDialog.dismiss();
        }
        // Clearing these references makes later setVoice calls return at the null check.
        dialogImg = null;
        mRecordDialog = null;
    }

    /**
     * 设置动画的声音大小
     *
     * @param level
     */
    public void setVoice(double level) {
        if (mRecordDialog == null) {
            return;
        }
        // The level picks one of fourteen frames. For example, 700 shows frame 02, 1500 shows
        // frame 05, 5000 shows frame 10 and anything above 12000 shows frame 14.
        if (level < 600) {
            dialogImg.setImageResource(R.drawable.record_animate_01);
        } else if (level > 600 && level < 1000) {
            dialogImg.setImageResource(R.drawable.record_animate_02);
        } else if (level > 1000 && level < 1200) {
            dialogImg.setImageResource(R.drawable.record_animate_03);
        } else if (level > 1200 && level < 1400) {
            dialogImg.setImageResource(R.drawable.record_animate_04);
        } else if (level > 1400 && level < 1600) {
            dialogImg.setImageResource(R.drawable.record_animate_05);
        } else if (level > 1600 && level < 1800) {
            dialogImg.setImageResource(R.drawable.record_animate_06);
        } else if (level > 1800 && level < 2000) {
            dialogImg.setImageResource(R.drawable.record_animate_07);
        } else if (level > 2000 && level < 3000) {
            dialogImg.setImageResource(R.drawable.record_animate_08);
        } else if (level > 3000 && level < 4000) {
            dialogImg.setImageResource(R.drawable.record_animate_09);
        } else if (level > 4000 && level < 6000) {
            dialogImg.setImageResource(R.drawable.record_animate_10);
        } else if (level > 6000 && level < 8000) {
            dialogImg.setImageResource(R.drawable.record_animate_11);
        } else if (level > 8000 && level < 10000) {
            dialogImg.setImageResource(R.drawable.record_animate_12);
        } else if (level > 10000 && level < 12000) {
            dialogImg.setImageResource(R.drawable.record_animate_13);
        } else if (level > 12000) {
            dialogImg.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * 设置当前录制时间
     *
     * @param time
     */
    public void setTime(String time) {
        // A null or blank time is ignored, so the previous text stays on screen.
        if (tvCurrentTime != null && StringUtils.isNotBlank(time)) {
            tvCurrentTime.setText(time);
        }
    }
}
