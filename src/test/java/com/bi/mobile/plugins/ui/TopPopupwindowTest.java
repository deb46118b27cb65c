/*
 * Shows a TopPopupwindow banner from the example activity and checks its text, colours, timed
 * close and swipe handling. The Before step builds the banner, shows it under the decor view and
 * keeps the shown PopupWindow and its text view for the tests. Touch events go straight to the
 * text view.
 */
package com.bi.mobile.plugins.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.utils.BiConfig;
import com.dsfa.hybridmobilelib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class TopPopupwindowTest {
    private PopupWindow popup;
    private TextView text;

    @Before
    public void show() {
        BiConfig.getInstance().setNoCheckVervison(true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        TopPopupwindow banner = new TopPopupwindow(activity);
        // Text, background colour, text colour, then the time; with 2 the banner is still up at
        // 1900 ms and gone by 2100 ms.
        banner.initPop("新消息", "#FF0000", "#FFFFFF", 2);
        banner.showAsDropDown(activity.getWindow().getDecorView());
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        text = popup.getContentView().findViewById(R.id.text_tv);
    }

    /**
     * Sends down, move and up at x = 10 with equal event times, moving only vertically from fromY
     * to toY.
     */
    private void swipe(float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, toY, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void bannerShowsTextInItsColoursAndClosesAfterItsTime() {
        assertTrue(popup.isShowing());
        assertEquals("新消息", text.getText().toString());
        // "#FF0000" and "#FFFFFF" come out as Color.RED and Color.WHITE.
        assertEquals(Color.RED, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(popup.isShowing());
    }

    @Test
    public void upwardSwipeClosesDownwardKeeps() {
        // A downward swipe and an upward one of 20 px (80 to 60) keep the banner; an upward one of
        // 40 px (80 to 40) closes it.
        swipe(40, 80);
        assertTrue(popup.isShowing());
        swipe(80, 60);
        assertTrue(popup.isShowing());
        swipe(80, 40);
        assertFalse(popup.isShowing());
    }
}
