/*
 * Base Cordova activity that shows a splash image, points the web view at a local index page
 * unless the launch URL is remote, and holds start-up until a permission check finishes. The
 * permission outcome is posted through the shared handler and message to checkVersion.
 * checkVersion either calls the subclass's appInit directly or first runs the APK and page version
 * checks. The class also bridges the TakePhoto library and an image-picker plugin: results,
 * failures and cancels go to whichever plugin callback was registered through the setters, and
 * onActivityResult routes each request code to its handler.
 */
package com.bi.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bi.mobile.dao.manager.VersionManager;
import com.bi.mobile.models.Version;
import com.bi.mobile.plugins.imageVideoPicker.ImagePickerCallback;
import com.bi.mobile.plugins.offLine.PageContextFactory;
import com.bi.mobile.plugins.phone.MPhotoCallback;
import com.bi.mobile.utils.AssetsCopyer;
import com.bi.mobile.utils.BiConfig;
import com.bi.mobile.utils.FileHelper;
import com.bi.mobile.utils.StringUtils;
import com.bi.mobile.utils.SystemUtil;
import com.bi.mobile.utils.ToastUtils;
import com.bi.mobile.utils.VersionInfoUtil;
import com.bigkoo.alertview.AlertView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dsfa.hybridmobilelib.R;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPreferences;

public abstract class BaseActivity extends CordovaActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Created lazily by getTakePhoto; read it through that method so the proxy and options are set
     * up before use.
     */
    TakePhoto takePhoto;
    /**
     * Pending permission request, stored by invoke when TakePhoto has to wait for the user;
     * onRequestPermissionsResult hands it back to PermissionManager so the paused action can go
     * on.
     */
    InvokeParam invokeParam;
    /**
     * Maximum number of images the gallery may return when no count is passed; subclasses change
     * it with setLimitSelectCount.
     */
    private int limitSelect = 9;
    private ImagePickerCallback imagePickerCallback;

    private MPhotoCallback mPhotoCallback;

    public Version version;
    CordovaPreferences preferences;

    /**
     * Resource ids resolved from the splash preferences; 0 means the name was not found, and a
     * non-zero GIF id makes initView hide the static image.
     */
    int drawableId;
    int drawableGifId;
    ImageView imageView;
    private static final int REQ_PERMISSION = 100001;//权限请求码
    private static final int HANDLER_SUCCESS = 20000;


    /**
     * Built in initData; it takes HANDLER_SUCCESS messages whose obj is the permission outcome and
     * passes that to checkVersion.
     */
    Handler handler = null;
    /**
     * A single Message instance that every permission path fills with HANDLER_SUCCESS and a true
     * or false obj.
     */
    Message message = new Message();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto restores its saved state before the Cordova set-up runs, so a capture in
        // progress survives the activity being recreated.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syn);
        initData();
        initView();

        // launchUrl is a CordovaActivity field that super.onCreate fills from the config, so this
        // rewrite has to come after it.
        initLaunchUrl();
        Bundle bundle=getIntent().getExtras();
        // An intent extra cdvStartInBackground set to true sends the task to the back right after
        // creation.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        // Last step of start-up: its outcome is what later triggers checkVersion and appInit.
        checkPermission();
    }

    /**
     * Initialises the Cordova config if needed, resolves the splash drawable ids and builds the
     * handler. Each name is looked up first in the package of the runtime class and then in the
     * app package, so a subclass in another package still finds its resources. The resolved ids
     * are written back into preferences as SplashDrawableId and SplashDrawableGIFId. A blank GIF
     * name skips its lookup and leaves drawableGifId at 0.
     */
    private void initData() {
        if (!Config.isInitialized()) {
            Config.init(this);
        }
        version = VersionManager.getInstance().getVersion();
        preferences = Config.getPreferences();
        String splashScreen = preferences.getString("SplashScreen", "screen");
        String splashScreenGif = preferences.getString("SplashScreen_GIF", "");
        if (splashScreen != null) {
            drawableId = getResources().getIdentifier(splashScreen, "drawable", getClass().getPackage().getName());
            if (drawableId == 0) {
                drawableId = getResources().getIdentifier(splashScreen, "drawable", getPackageName());
            }
            preferences.set("SplashDrawableId", drawableId);
        }
        if (StringUtils.isNotBlank(splashScreenGif)) {
            drawableGifId = getResources().getIdentifier(splashScreenGif, "drawable", getClass().getPackage().getName());
            if (drawableGifId == 0) {
                drawableGifId = getResources().getIdentifier(splashScreenGif, "drawable", getPackageName());
            }
            preferences.set("SplashDrawableGIFId", drawableGifId);
        }
        // Handles messages on the thread that runs onCreate; isReCheck is always false on this
        // path, so page-version outcomes 2 and 3 still start the app.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_SUCCESS) {
                    checkVersion((Boolean) msg.obj, false);
                }
            }
        };
    }

    /**
     * Shows the static splash unless a GIF id was resolved, in which case the image view is
     * hidden.
     */
    private void initView() {
        imageView = findViewById(R.id.bg);
        if (drawableGifId != 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(drawableId);
        }
    }

    /**
     * Loads the GIF resource into the splash view without using the memory cache and sets it to
     * play once when ready; both listener methods return false, so Glide still handles display and
     * errors itself.
     */
    private void setGifImg(Context context, int id) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true);
        Glide.with(context)
                .asGif()
                .apply(options)
                .load(id)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof GifDrawable) {
                            resource.setLoopCount(1);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    private void initLaunchUrl() {
        if (launchUrl.indexOf("http") == 0) {
            return;
        }
        launchUrl = new StringBuffer()
                .append("file://")
                .append(getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append("www")
                .append(File.separator)
                .append("index.html")
                .toString();
    }

    /**
     * 友盟页面统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    public void initDatabase() {
        initDatabase("database.sqlite");
    }

    /**
     * Copies a raw resource into the app database directory. The resource name is the part of
     * source before the first dot, so database.sqlite copies raw resource database to the database
     * path named database.sqlite; a name with no dot is used whole.
     */
    public void initDatabase(String source) {
        String dbSourceString = source.split("\\.")[0];
        String dbString = getApplicationContext().getDatabasePath(source).getAbsolutePath();
        FileHelper.copyRawFile(getApplicationContext(), dbString, dbSourceString);
    }

    /**
     * Copies bundled assets into the configured web file path only when that path does not exist
     * yet; once it exists the method returns at once whatever isCover is. Success is only logged
     * and the failure callback is empty.
     */
    public void initWebFiles(String webFileCacheName, boolean isCover) {
        String cacheWebPath = BiConfig.getInstance().getWebFilePath();
        File file = new File(cacheWebPath);

        if (file.exists()) {
            return;
        }

        AssetsCopyer assetsCopyer = AssetsCopyer.getInstance(getApplicationContext(), isCover);
        assetsCopyer.copyAssetsToSD(webFileCacheName, cacheWebPath).setFileOperateCallback(new AssetsCopyer.FileOperateCallback() {
            @Override
            public void onSuccess() {
                Log.e("AtyNetTest", "CopyAssetsonSuccess: " + "------------------");
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    /**
     * 检查权限
     */
    public void checkPermission() {
        // Start-up goes on at once with true only when all four permissions (write storage, read
        // storage, record audio, phone state) are already held; below Android 6 they are granted
        // at install time, so true is posted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是不是有存储权限
            int writeStorageCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStorageCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int recordAudioCheck = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            int readPhoneStateCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (writeStorageCheck == PackageManager.PERMISSION_GRANTED && readStorageCheck == PackageManager.PERMISSION_GRANTED
                    && recordAudioCheck == PackageManager.PERMISSION_GRANTED
                    && readPhoneStateCheck == PackageManager.PERMISSION_GRANTED) {
                message.what = HANDLER_SUCCESS;
                message.obj = true;
                handler.sendMessage(message);
                return;
            }
            // If any of the four is missing, all four are requested, and
            // onRequestPermissionsResult posts the outcome instead.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, REQ_PERMISSION);
        } else {
            message.what = HANDLER_SUCCESS;
            message.obj = true;
            handler.sendMessage(message);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets TakePhoto finish any permission request it began through invoke, using the saved
        // invokeParam, before this class checks its own request code.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
        if (requestCode == REQ_PERMISSION) {
            // grantResults is empty when the request was interrupted; every permission must be granted
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted = granted && result == PackageManager.PERMISSION_GRANTED;
            }
            // A refusal still posts a message, so start-up goes on with checkVersion receiving
            // false as isAutoLogin rather than stopping.
            if (granted) {
                message.what = HANDLER_SUCCESS;
                message.obj = true;
                handler.sendMessage(message);
            } else {
                message.what = HANDLER_SUCCESS;
                message.obj = false;
                handler.sendMessage(message);
            }
        }
    }

    public void setMPhotoPluginCallback(MPhotoCallback callback) {
        mPhotoCallback = callback;
    }

    /**
     * Opens an action sheet: the first item captures a photo and the second picks up to
     * limitSelect images. The cancel button and any other position do nothing.
     */
    public void showPhoto() {
        new AlertView("选择操作", null, "取消", null, new String[]{"拍照", "从相册中选择"},
                this, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        doCapture();
                        break;
                    case 1:
                        doGallery(limitSelect);
                        break;
                }
            }
        }).show();
    }

    /**
     * Same sheet as showPhoto(), but origin is passed on so that a value of "1" turns compression
     * off.
     */
    public void showPhoto(String origin) {

        new AlertView("选择操作", null, "取消", null, new String[]{"拍照", "从相册中选择"},
                this, AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        doCapture(origin);
                        break;
                    case 1:
                        doGallery(origin, limitSelect);
                        break;
                }
            }
        }).show();
    }

    protected void setLimitSelectCount(int limit) {
        limitSelect = limit;
    }

    public void doCapture() {
        // The target file sits in the external storage root and is named dsf_<current millis>.png.
        String capturePath = Environment.getExternalStorageDirectory().getPath() + "/dsf_" + System.currentTimeMillis() + getSuffix();
        File pictureFile = new File(capturePath);
        // Capture compression uses the builder config, capped at 200 KB and 800 pixels.
        configCompress(true, true, 200);
        getTakePhoto().onPickFromCapture(Uri.fromFile(pictureFile));
    }

    public void doCapture(String origin) {
        String capturePath = Environment.getExternalStorageDirectory().getPath() + "/dsf_" + System.currentTimeMillis() + getSuffix();
        File pictureFile = new File(capturePath);
        // origin "1" turns compression off; any other value, null included, uses the 200 KB
        // setting.
        if ("1".equals(origin)) {
            configCompress(false, true, 200);
        } else {
            configCompress(true, true, 200);
        }
        getTakePhoto().onPickFromCapture(Uri.fromFile(pictureFile));
    }

    /**
     * Starts multi-select with the given limit, then sets the 100 KB compression used for gallery
     * picks.
     */
    public void doGallery(int limitSelect) {
        getTakePhoto().onPickMultiple(limitSelect);
        configCompress(true, true, 100);
    }

    public void doGallery(String origin, int limitSelect) {
        getTakePhoto().onPickMultiple(limitSelect);
        // As in doCapture(String), "1" turns compression off and anything else caps at 100 KB.
        if ("1".equals(origin)) {
            configCompress(false, true, 100);
        } else {
            configCompress(true, true, 100);
        }
    }

    public void doGallery() {
        doGallery(limitSelect);
    }

    //设置压缩
    private void configCompress(boolean enable, boolean useBuilder, int maxSizeKB) {
        // Turning compression off passes a null config with false. Otherwise maxSizeKB becomes
        // bytes (200 gives 204800), and either a builder config capped at 800 pixels or a Luban
        // config capped at 800 by 800 is applied; both keep the raw file. Every caller in this
        // class passes useBuilder true.
        if (!enable) {
            getTakePhoto().onEnableCompress(null, false);
            return;
        }
        //KB->B
        int maxSize = maxSizeKB * 1024;
        CompressConfig compressConfig;
        if (useBuilder) {
            compressConfig = new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(800).enableReserveRaw(true).create();
        } else {
            LubanOptions option = new LubanOptions.Builder()
                    .setMaxHeight(800)
                    .setMaxWidth(800)
                    .setMaxSize(maxSize)
                    .create();
            compressConfig = CompressConfig.ofLuban(option);
            compressConfig.enableReserveRaw(true);
        }
        getTakePhoto().onEnableCompress(compressConfig, true);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto writes its state before the superclass saves, which pairs with the restore in
        // onCreate.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1008 and 1003 go to TakePhoto and 1001 and 1002 go to the image picker, so one
        // result matches at most one group.
        if (requestCode == 1008 || requestCode == 1003) {
            getTakePhoto().onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1001 || requestCode == 1002) {//imagePicker请求码
            imagePickCallback(requestCode, resultCode, data);
        }
        // Back from the install-permission settings on Android 8 or later: if installs are still
        // not allowed, the settings screen opens again, so the user keeps returning there until
        // they allow it; otherwise the package file in the APK path is installed if it exists.
        if (requestCode == SystemUtil.INSTALL_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                ToastUtils.toast(this, "未授权安装");
                //重新开启应用安装权限设置页
                SystemUtil.startInstallPermissionSettingActivity(this);
            } else {
                String filePath = BiConfig.getInstance().getApkFilePath();
                File file = new File(filePath, "dafa.apk");
                if (file.exists()) {
                    SystemUtil.installApk(this, file);
                }
            }
        }
        // Runs for every request code so Cordova plugins still get their results.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setImagePickerPluginCallback(ImagePickerCallback callback) {
        imagePickerCallback = callback;
    }

    /**
     * 回调图片集合或者图片实体
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void imagePickCallback(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK with no intent is ignored; otherwise the selectItems list, which may be
        // null, goes to the registered callback. Cancels reach takeCancel and other result codes
        // are dropped, as is everything when no callback is set.
        if (resultCode == RESULT_OK) {//返回多张图片
            if (data == null) {
                return;
            }
            ArrayList<String> strings = data.getStringArrayListExtra("selectItems");
            if (imagePickerCallback != null) {
                imagePickerCallback.takeSuccess(strings);
            }
        } else {
            if (resultCode == RESULT_CANCELED) {
                if (imagePickerCallback != null) {
                    imagePickerCallback.takeCancel();
                }
            }
        }
    }

    /**
     * Builds TakePhoto once: TakePhotoImpl is wrapped by TakePhotoInvocationHandler bound to this
     * activity so calls pass through invoke for permission checks, and it is set to use its own
     * gallery for multi-pick.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
            TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
            builder.setWithOwnGallery(true);
            takePhoto.setTakePhotoOptions(builder.create());
        }
        return takePhoto;
    }

    private String getSuffix() {
        return ".png";
    }

    /**
     * TakePhoto results are forwarded to the registered photo plugin callback and dropped when
     * none is set; takeFail and takeCancel below do the same.
     */
    @Override
    public void takeSuccess(TResult result) {
        if (mPhotoCallback != null) {
            mPhotoCallback.takeSuccess(result);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        if (mPhotoCallback != null) {
            mPhotoCallback.takeFail(result, msg);
        }
    }

    @Override
    public void takeCancel() {
        if (mPhotoCallback != null) {
            mPhotoCallback.takeCancel();
        }
    }

    /**
     * With version checks switched off in BiConfig, the app starts at once. Otherwise the APK
     * check runs first and its result code is not read: in online mode the app then starts, and
     * offline the page resources are checked next.
     */
    protected void checkVersion(boolean isAutoLogin, boolean isReCheck) {
        if (BiConfig.getInstance().isNoCheckVervison()) {
            appInit(isAutoLogin);
        } else {
            VersionInfoUtil.checkApkVersion(this, new VersionInfoUtil.VersionCallback() {
                @Override
                public void onCallback(int resultCode) {
                    if (BiConfig.getInstance().isOnline()) {
                        appInit(isAutoLogin);
                    } else {
                        checkPagerVersion(isAutoLogin, isReCheck);
                    }
                }
            });
        }
    }

    /**
     * Only code 1 rebuilds the page context before start-up. Codes 2 and 3 start the app on a
     * first check but not on a recheck, codes 4 to 6 only show a toast without calling appInit,
     * and unlisted codes do nothing.
     */
    private void checkPagerVersion(boolean isAutoLogin, boolean isReCheck) {
        VersionInfoUtil.checkPagerVersion(this, new VersionInfoUtil.VersionCallback() {
            @Override
            public void onCallback(int resultCode) {
                switch (resultCode) {
                    case 1://有数据并更新完成
                        ToastUtils.toast(BaseActivity.this, "有数据并更新完成");
                        PageContextFactory.newInstance().init();
                        appInit(isAutoLogin);
                        break;
                    case 2://无更新数据
                        ToastUtils.toast(BaseActivity.this, "无更新数据");
                        if (!isReCheck) {
                            appInit(isAutoLogin);
                        }
                        break;
                    case 3://版本信息获取失败
                        ToastUtils.toast(BaseActivity.this, "版本信息获取失败");
                        if (!isReCheck) {
                            appInit(isAutoLogin);
                        }
                        break;
                    case 4://下载或解压失败
                        ToastUtils.toast(BaseActivity.this, "下载或解压失败");
                        break;
                    case 5://SQL语句执行失败
                        ToastUtils.toast(BaseActivity.this, "SQL语句执行失败");
                        break;
                    case 6://保存版本信息到数据库失败
                        ToastUtils.toast(BaseActivity.this, "保存版本信息到数据库失败");
                        break;
                }
            }
        });
    }

    /**
     * Subclass hook where the app proper starts; the version-check paths call it with the
     * permission outcome as isAutoLogin.
     */
    public abstract void appInit(boolean isAutoLogin);
}
