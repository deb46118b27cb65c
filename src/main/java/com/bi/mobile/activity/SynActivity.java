/*
 * Splash activity that shows the configured splash drawable and then either restarts the app or
 * starts version syncing through AppUtil. A reset extra set to true relaunches the app's launch
 * activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one. Otherwise synVersion is called with
 * this activity.
 */
package com.bi.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bi.mobile.utils.AppUtil;
import com.dsfa.hybridmobilelib.R;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaPreferences;

public class SynActivity extends Activity {

    private static final String TAG = "SynActivity";

    public static final class Key {
        public static final String RESET = "reset";
    }

    int drawableId;

    CordovaPreferences preferences;

    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syn);
        initData();
        initView();

        Intent intent = getIntent();
        if (intent.getBooleanExtra(Key.RESET, false)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();
        } else {
            AppUtil.synVersion(this);
        }
    }

    /**
     * Looks the splash name up first in this class's package, then in the app package, and records
     * the id as SplashDrawableId; a name that cannot be resolved leaves the id at 0.
     */
    private void initData() {
        if (!Config.isInitialized()) {
            Config.init(this);
        }
        preferences = Config.getPreferences();
        String splashScreen = preferences.getString("SplashScreen", "screen");
        if (splashScreen != null) {
            drawableId = getResources().getIdentifier(splashScreen, "drawable", getClass().getPackage().getName());
            if (drawableId == 0) {
                drawableId = getResources().getIdentifier(splashScreen, "drawable", getPackageName());
            }
            preferences.set("SplashDrawableId", drawableId);
        }
    }

    private void initView() {
        imageView = findViewById(R.id.bg);
        imageView.setImageResource(drawableId);
    }

}
