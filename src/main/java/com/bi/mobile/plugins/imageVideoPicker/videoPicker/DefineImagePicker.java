/*
 * Process-wide singleton holding picker settings, with chained setters that return the same
 * instance. start passes no extras, so ImagePickerActivity reads every setting from getInstance in
 * onCreate. Settings must be made before start, and values from an earlier use remain until
 * overwritten. The chosen paths come back to the caller's onActivityResult under the given request
 * code.
 */
package com.bi.mobile.plugins.imageVideoPicker.videoPicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片/视频选择的设置，start 打开选择页 ImagePickerActivity；
 * 选择页以 RESULT_OK 和 String 列表 "selectItems" 返回选中的路径，或 RESULT_CANCELED
 */
public class DefineImagePicker {
    /**
     * Created on first getInstance call without locking, and never reset afterwards.
     */
    private static DefineImagePicker instance;

    private String title;
    private boolean showCamera;
    private boolean showImage;
    private boolean showVideo;
    /**
     * Defaults to 0, which makes ImagePickerActivity.toggle reject every selection, because 0 >= 0
     * is already true.
     */
    private int maxCount;
    /**
     * Must be set before start whenever media is listed, since the grid adapter calls it for every
     * thumbnail.
     */
    private GlideLoader imageLoader;

    public static DefineImagePicker getInstance() {
        if (instance == null) {
            instance = new DefineImagePicker();
        }
        return instance;
    }

    public DefineImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public DefineImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public DefineImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public DefineImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public DefineImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public DefineImagePicker setImageLoader(GlideLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // Only the target class is sent, with no extras; the activity depends entirely on this
        // singleton's current state.
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public GlideLoader getImageLoader() {
        return imageLoader;
    }
}
