/*
 * Robolectric tests of SideImgActivity, started with a list of drawable ids in the KEY_IMAGE
 * extra. They cover its ViewPager pages, the isFirst flag in the KEY_STATE preferences, and the
 * click action on the last page. They also cover the double back press and the splash that stays
 * when no images are given.
 */
package com.bi.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.utils.BiConfig;
import com.dsfa.hybridmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class SideImgActivityTest {

    @Before
    public void versionCheckOff() {
        BiConfig.getInstance().setNoCheckVervison(true);
    }

    @After
    public void clearAction() {
        // SideClickAction.action is a static field that AppTestRunner does not reset, so it is
        // cleared after each test to keep one test's action out of the next.
        SideImgActivity.SideClickAction.action = null;
    }

    private static SideImgActivity start(ArrayList<Integer> images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SideImgActivity.class);
        // A null list is passed on as it is; the test without images relies on that.
        intent.putIntegerArrayListExtra(SideImgActivity.KEY_IMAGE, images);
        return Robolectric.buildActivity(SideImgActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager found, or null.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void welcomePagesClearFirstRunAndLastPageRunsTheAction() {
        final Activity[] tapped = new Activity[1];
        // The action records the activity it was called with, so the test can check it.
        SideImgActivity.SideClickAction.action = new SideImgActivity.SideClickAction.ActionImpl() {
            @Override
            public void toDo(Activity activity) {
                tapped[0] = activity;
            }
        };
        SideImgActivity activity = start(new ArrayList<>(Arrays.asList(R.drawable.screen, R.drawable.record_animate_01)));
        ViewPager pager = pager(activity.getWindow().getDecorView());
        // One page per image id.
        assertEquals(2, pager.getAdapter().getCount());
        // Showing the pages stores isFirst as false; the default true would mean nothing had been
        // written.
        assertFalse(activity.getSharedPreferences(SideImgActivity.KEY_STATE, 0).getBoolean("isFirst", true));

        // both pages are laid out; only the last one answers a tap
        int tappable = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // performClick returns true only for a view with a click listener, so this counts the
            // pages that react to a tap.
            if (pager.getChildAt(i).performClick()) {
                tappable++;
            }
        }
        assertEquals(1, tappable);
        // The action receives the running activity.
        assertSame(activity, tapped[0]);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        SideImgActivity activity = start(new ArrayList<>(Arrays.asList(R.drawable.screen)));
        // The first press only shows a warning, and the activity keeps running.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press right after the first finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutImagesTheSplashStays() {
        SideImgActivity activity = start(null);
        // Without images the splash view stays and isFirst is not set to false.
        assertNotNull(activity.findViewById(R.id.bg));
        assertTrue(activity.getSharedPreferences(SideImgActivity.KEY_STATE, 0).getBoolean("isFirst", true));
    }
}
