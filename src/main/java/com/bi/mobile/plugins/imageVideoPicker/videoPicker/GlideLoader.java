/*
 * Loads a local file path into an ImageView through Glide, center-cropped, for the picker's grid
 * thumbnails.
 */
package com.bi.mobile.plugins.imageVideoPicker.videoPicker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 选择页缩略图加载，图片和视频（取一帧）都由 Glide 加载
 */
public class GlideLoader {

    public void displayImage(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle, so loads stop when the
        // picker activity is destroyed.
        Glide.with(context)
                .load(new File(path))
                .apply(RequestOptions.centerCropTransform())
                .into(imageView);
    }
}
