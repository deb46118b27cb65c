/*
 * Exposes native phone actions to the web layer: saving an image, downloading a file, placing a
 * call or opening the dialer, and launching another app or a download page. execute stores the
 * callback and activity in fields, then posts each action to the UI thread. There the action reads
 * its required keys from params and reports success or error. The helper methods build intents or
 * hand the download to HttpPhManager, whose listener reports the finished file or the failure
 * text. Null params, an unknown action or "x5IsLoad" produce no callback.
 */
package com.bi.mobile.plugins.iaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bi.mobile.dream_http.service.HttpPhManager;
import com.bi.mobile.utils.DonwloadSaveImg;
import com.bi.mobile.utils.DownloadListener;
import com.bi.mobile.utils.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.base.BaseCordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class IActionPlugins extends BaseCordovaPlugin {

    /**
     * Both fields are overwritten on every execute call; callPhone, callPhoneToPanel and the
     * runnables read activity from here when they run.
     */
    CallbackContext callbackContext;
    Activity activity;

    @Override
    public void execute(String action, final JSONObject params, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        this.activity = cordova.getActivity();
        if ("downloadPhoto".equals(action)) {
            // Work is posted to the UI thread because it starts activities; success is sent as
            // soon as donwloadImg returns.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != params) {
                        try {
                            // getString throws JSONException when "url" is missing; the catch
                            // below sends its text as the error.
                            final String url = params.getString("url");
                            DonwloadSaveImg.donwloadImg(activity, url);
                            callbackContext.success();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
        } else if ("downloadFile".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != params) {
                        try {
                            String url = params.getString("url");
                            String title = params.getString("title");
                            downloadFile(url, title, callbackContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
        } else if ("callPhone".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != params) {
                        try {
                            // Both keys must be present or getString throws; callType "1" opens
                            // the dialer with the number filled in, and any other value, such as
                            // "0" or blank, places the call directly through callPhone.
                            String phoneNumber = params.getString("phoneNumber");
                            //0:拨打电话；1：弹出拨号面板
                            String callType = params.getString("callType");
                            if (StringUtils.isNotBlank(phoneNumber)) {
                                if (StringUtils.isNotBlank(callType) && callType.equals("1")) {
                                    callPhoneToPanel(phoneNumber);
                                } else {
                                    callPhone(phoneNumber);
                                }
                                // Success means only that the intent was started, not that a call
                                // connected.
                                callbackContext.success();
                            } else {
                                callbackContext.error("phoneNumber不能为空");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });

        } else if ("openApp".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != params) {
                        try {

                            String appUrl = params.getString("appUrl");
                            String appDownUrl = params.getString("appDownUrl");

                            //判断是否为空
                            if (StringUtils.isNotBlank(appUrl)) {
                                // appUrl is treated as a package name; the launch intent is null
                                // when that package is not installed or has no launcher activity.
                                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appUrl);//想要跳转到的应用包名
                                if (intent != null) {
                                    activity.startActivity(intent);
                                } else {
                                    // With no launch intent, a browser view is opened on
                                    // appDownUrl if it is not blank, otherwise on a fixed download
                                    // page.
                                    Uri uri = Uri.parse(StringUtils.isNotBlank(appDownUrl) ? appDownUrl : "https://h5.xuexi.cn/page/download.html");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(it);
                                }
                                callbackContext.success();
                            } else {
                                callbackContext.error("appUrl不能为空");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
        } else if ("x5IsLoad".equals(action)) {

        }


    }



    /**
     * 拨打电话
     */
    @SuppressLint("MissingPermission")
    public void callPhone(String phoneNumber) {
        // ACTION_CALL places the call without user confirmation and needs the CALL_PHONE
        // permission, whose lint check is suppressed above.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        activity.startActivity(intent);
    }

    /**
     * 弹出拨号面板
     */
    public void callPhoneToPanel(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number prefilled, so it needs no call
        // permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        activity.startActivity(intent);
    }

    /*
    * 下载文件
     * */
    public void downloadFile(String url, String title, final CallbackContext callbackContext) {
        // Start and progress events are ignored; the web side hears only onFinish with the file
        // string, or onFailure with the error text.
        HttpPhManager.downloadFile(url, title, new DownloadListener() {
            @Override
            public void inProgress(int progress, long current, long total) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(String file) {
                callbackContext.success(file);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String error) {
                callbackContext.error(error);
            }
        });
    }
}
