/*
 * Welcome screen that pages through full-screen drawable images passed in the intent and marks the
 * first launch as done. It builds a vertical layout holding a ViewPager whose adapter creates one
 * stretched image per id. Tapping the last image runs the statically registered SideClickAction,
 * and the back key exits only on a second press within two seconds. Because appInit is empty, the
 * inherited start-up version flow ends with no further action here.
 */
package com.bi.mobile.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bi.mobile.utils.ToastUtils;

import java.util.List;

public class SideImgActivity extends BaseActivity {
    public static final String KEY_IMAGE = "imgData";
    public static final String KEY_STATE = "launchState";
    private ViewPager viewPager;
    private LinearLayout layout;
    private List<Integer> imgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base start-up runs first, permission check included; if the imgData extra is missing or
        // empty, or reading it throws, the base splash layout stays on screen.
        super.onCreate(savedInstanceState);
        try {
            imgs = getIntent().getIntegerArrayListExtra(KEY_IMAGE);
            if (null == imgs || imgs.size() == 0) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        setContentView(layout);
        viewPager = new ViewPager(this);
        ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        layout.addView(viewPager);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(imgs);
        viewPager.setAdapter(adapter);
        // isFirst is set to false under launchState only after the pager is built, so a missing or
        // empty image list leaves it unchanged.
        SharedPreferences preferences = getSharedPreferences(KEY_STATE, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirst", false);
        editor.apply();
    }

    long lastTime;

    @Override
    public void onBackPressed() {
        // lastTime is updated on every press, so presses at 0 and 1500 ms exit, while presses at 0
        // and 2500 ms only show the toast again.
        if (System.currentTimeMillis() - lastTime > 2000) {
            ToastUtils.toast(this, "再按一次退出");
        } else {
            super.onBackPressed();
        }
        lastTime = System.currentTimeMillis();
    }

    /**
     * Static hook that other code sets before the last page is tapped; while action is null the
     * tap does nothing.
     */
    public static class SideClickAction {

        public interface ActionImpl {
            void toDo(Activity activity);
        }

        public static ActionImpl action;
    }

    class WelcomePagerAdapter extends PagerAdapter {

        private List<Integer> imgs;

        public WelcomePagerAdapter(List<Integer> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imgs.get(position));
            container.addView(imageView);
            // Only the final page gets a click listener.
            if (position == imgs.size() - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SideClickAction.action != null) {
                            SideClickAction.action.toDo(SideImgActivity.this);
                        }
                    }
                });
            }
            return imageView;
        }
    }

    @Override
    public void appInit(boolean isAutoLogin) {

    }
}
