/*
 * Base Android Application that subclasses finish by supplying a debug flag, configuration setup
 * and a version-server file. On startup, attachBaseContext installs MultiDex. onCreate then asks
 * the subclass for its version-server file, publishes the instance through getInstance and copies
 * the subclass debug flag into BiConfig. It runs initConfig next, then sets up HTTP, analytics,
 * push, the X5 web view, Stetho, sharing and shared preferences. The order matters because
 * initOkhttp reads the debug flag and base URL back out of BiConfig.
 */
package com.bi.mobile.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.DebugCfgHelper;
import com.bi.mobile.utils.FileHelper;
import com.bi.mobile.utils.LogHelper;
import com.bi.mobile.utils.RetrofitTool;
import com.bi.mobile.utils.SharedPreferencesUtil;
import com.facebook.stetho.Stetho;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class BIApplication extends Application {

    public static boolean isLifePush = false;
    public static String USER_ID = "";
    private static BIApplication biApplication;

    /**
     * Returns null until onCreate has assigned the instance, so callers must not run before the
     * application is created.
     */
    public static BIApplication getInstance() {
        return biApplication;
    }

    /**
     * Hands the stored file name to DebugCfgHelper and returns whatever it gives back, so a debug
     * configuration can replace the value; before setVersionServerFile assigns it, the stored
     * value is the empty string.
     */
    public String getVersionServerFile() {
        return DebugCfgHelper.getInstance().getVersionServerFile(versionServerFile);
    }

    public void setVersionServerFile(String config) {
        this.versionServerFile = config;
    }

    private String versionServerFile = "";

    @Override
    public void onCreate() {
        super.onCreate();
        setVersionServerFile();
        biApplication = this;
        // Must come before initOkhttp, which reads this flag back from BiConfig to pick the HTTP
        // logging level.
        BiConfig.getInstance().isDebug(isDebug());
        initConfig();
        initOkhttp();
        initUmeng();
        initJpush();
        // x5内核初始化接口
        initTencentWV();
        Stetho.initializeWithDefaults(this);
        initUmShare();
        initSharedPreferences();

    }

    private void initSharedPreferences() {
        SharedPreferencesUtil.getInstance(this, "bi_sharepreferences");
    }

    private void initTencentWV() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // 双内核最终加载到的内核如果是系统内核则为true，否则为x5内核
                Log.d("app", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // The callback only logs which core was loaded; onCreate carries on without waiting for
        // it.
        QbSdk.initX5Environment(this.getApplicationContext(), cb);
    }

    public void initUmeng(){
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    public void initJpush(){
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

    }

    public void initOkhttp(){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogHelper.d("HttpRequest",message);
            }
        });
        //log打印级别，决定了log显示的详细程度
        if (BiConfig.getInstance().isDebug()){
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        //配置okHttpClient对象
        OkHttpClient okClient=new OkHttpClient.Builder()
                .addInterceptor(logging)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000,TimeUnit.MILLISECONDS).build();

        // The same client, with 10000 ms (10 s) connect and read timeouts, goes to OkHttpUtils
        // here and to RetrofitTool below, so both share its logging interceptor and connection
        // pool.
        OkHttpUtils.initClient(okClient);
        //使用自定义的retrofit
        new RetrofitTool.Builder().baseUrl(BiConfig.getInstance().getBaseUrl())
                .client(okClient).build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate or any class from a secondary dex file
        // is loaded.
        MultiDex.install(this);
    }

    /**
     * Its value is copied into BiConfig during onCreate.
     */
    public abstract boolean isDebug();

    public abstract void initConfig();

    public abstract void setVersionServerFile();

    /**
     * Strips everything from the first dot on to get the raw resource name, and copies that
     * resource to the app's database path for the full name; for example "bi.db" splits into
     * ["bi", "db"], so raw resource "bi" is copied to the path of bi.db. A name without a dot is
     * used whole.
     */
    public void initDatabase(final String dataBaseName) {
        String[] split = dataBaseName.split("\\.");
        FileHelper.copyRawFile(getApplicationContext(), getApplicationContext().getDatabasePath(dataBaseName).getAbsolutePath(), split[0]);
    }

    /**
     * Empty hook that onCreate calls after Stetho, for subclasses that need sharing setup.
     */
    public void initUmShare(){

    }
}
