/*
 * Shows a full-width text banner at the top of the activity that closes itself after a set number
 * of seconds or when swiped up. The constructor inflates the content view once and attaches the
 * swipe listener. initPop sets the text, the colors and the display time. showAsDropDown builds
 * the PopupWindow on first use, shows it and queues the auto-close message for mHandler. initPop
 * must run before showing for its time to apply to that showing.
 */
package com.bi.mobile.plugins.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dsfa.hybridmobilelib.R;

public class TopPopupwindow {
    private TextView text_tv;
    private View content;
    private Activity mContext;
    private PopupWindow mPopupWindow;
    private static final int DEFAULT_ANIM_STYLE = R.style.TRM_ANIM_STYLE;
    private int animationStyle;
    /**
     * Seconds before auto-close; initPop replaces it only with a positive value.
     */
    private int time = 3;
    /**
     * Latest and touch-down positions on text_tv, compared on ACTION_UP to measure the swipe.
     */
    private float mCurPosX;
    private float mCurPosY;
    private float mPosX;
    private float mPosY;

    public TopPopupwindow(Activity context) {
        mContext = context;
        init();
    }

    private void init() {
        content = View.inflate(mContext, R.layout.popupwindow_top, null);
        text_tv = content.findViewById(R.id.text_tv);
        text_tv.setSelected(true);
        // 设置手势监听
        setGestureListener();
    }

    private void setGestureListener() {
        // The listener returns true for every event, so text_tv consumes every touch it receives.
        text_tv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        mPosX = event.getX();
                        mPosY = event.getY();
                        mCurPosX = mPosX;
                        mCurPosY = mPosY;
                        break;
                    case MotionEvent.ACTION_MOVE: // 移动
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP: // 抬起
                        // Needs more than 25 px of vertical travel. Down 80 then up 40 gives -40
                        // and dismisses; a downward swipe keeps the banner. A tap without
                        // ACTION_MOVE travels 0.
                        if ((((mCurPosY - mPosY) > 0)) && (Math.abs(mCurPosY - mPosY) > 25)) {
                            // 向下滑动不关闭
                        } else if (((mCurPosY - mPosY) < 0) && (Math.abs(mCurPosY - mPosY) > 25)) {
                            dismiss();
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }

        });
    }

    private PopupWindow getPopupWindow() {

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setContentView(content);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // An animationStyle of zero or less falls back to DEFAULT_ANIM_STYLE.
        mPopupWindow.setAnimationStyle(animationStyle > 0 ? animationStyle : DEFAULT_ANIM_STYLE);
        // Not focusable and not outside-touchable, so the banner takes no key focus and touches
        // outside it go to the activity below.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        return mPopupWindow;
    }

    public TopPopupwindow showAsDropDown(View anchor) {
        if (mPopupWindow == null) {
            this.getPopupWindow();
        }

        if (!mPopupWindow.isShowing()) {

            // The anchor only supplies the window to attach to; the banner sits at the top with
            // zero offsets wherever the anchor is.
            mPopupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
            // The auto-close message is queued only when the popup is newly shown; time 3 gives
            // 3000 ms. One left from an earlier showing is dropped first.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, time * 1000);

        }
        return this;
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismiss();
            }
        }
    };

    public void initPop(String str, String bgColor, String textColor, int time) {
        text_tv.setText(str + "");

        if (bgColor != null && !bgColor.equals("")) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for an unknown string; null or "" keeps the current color.
            text_tv.setBackgroundColor(Color.parseColor(bgColor));
        }
        if (textColor != null && !textColor.equals("")) {
            text_tv.setTextColor(Color.parseColor(textColor));
        }
        if (time > 0) {
            this.time = time;
        }
    }
}
