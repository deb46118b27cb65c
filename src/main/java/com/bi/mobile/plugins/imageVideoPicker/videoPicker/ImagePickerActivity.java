/*
 * Reads its settings once from the DefineImagePicker singleton in onCreate. It queries MediaStore
 * for images, then videos, into items and shows them through MediaAdapter, with the chosen paths
 * kept in selectItems. Tapping a thumbnail toggles it up to maxCount; the camera cell starts a
 * capture whose success returns at once with only the new file. Done returns selectItems, while
 * back finishes without setResult, so the caller sees RESULT_CANCELED. Images and videos are
 * listed as two separate blocks, each newest first, not merged by date.
 */
package com.bi.mobile.plugins.imageVideoPicker.videoPicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bi.mobile.utils.ToastUtils;
import com.dsfa.hybridmobilelib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频选择页：按 DefineImagePicker 的设置列出设备上的图片或视频（新的在前），
 * 第一格为拍摄入口（showCamera），最多选 maxCount 个；
 * 完成时以 RESULT_OK 返回 "selectItems" 路径列表，返回键或取消为 RESULT_CANCELED
 */
public class ImagePickerActivity extends Activity {
    public static final String EXTRA_SELECT_ITEMS = "selectItems";
    private static final int REQUEST_CAMERA = 1;

    /**
     * Filled in onCreate, images first and then videos, each block ordered by DATE_ADDED
     * descending.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * An ArrayList because putStringArrayListExtra needs one; it keeps the order in which items
     * were tapped.
     */
    private final ArrayList<String> selectItems = new ArrayList<>();
    private DefineImagePicker picker;
    private Button doneBtn;
    private BaseAdapter adapter;
    /**
     * Set by openCamera and read back in onActivityResult, to report where the capture was
     * written.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        picker = DefineImagePicker.getInstance();
        ((TextView) findViewById(R.id.picker_title)).setText(picker.getTitle());
        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called, so Activity's default RESULT_CANCELED reaches the
                // caller.
                finish();
            }
        });
        doneBtn = findViewById(R.id.picker_done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the result is still RESULT_OK, with an empty list.
                finishWith(selectItems);
            }
        });
        // When neither showImage nor showVideo is set, items stays empty and the grid shows only
        // the camera cell, if that is enabled.
        if (picker.isShowImage()) {
            loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (picker.isShowVideo()) {
            loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        adapter = new MediaAdapter();
        GridView grid = findViewById(R.id.picker_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null only for the camera cell at position 0, so null chooses the
                // capture branch.
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    openCamera();
                } else {
                    toggle(path);
                }
            }
        });
        // Sets the initial label, for example "完成(0/9)" when maxCount is 9.
        updateDone();
    }

    /**
     * Runs on the main thread during onCreate and stores the DATA path column for each row.
     */
    private void loadMedia(Uri uri) {
        // 媒体库不可用时查询结果为 null，列表为空
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * With maxCount 3 and three items chosen, tapping a chosen item removes it, while tapping
     * another shows the toast and changes nothing, so no redraw is needed.
     */
    private void toggle(String path) {
        if (selectItems.contains(path)) {
            selectItems.remove(path);
        } else if (selectItems.size() >= picker.getMaxCount()) {
            ToastUtils.toast(this, "最多选择" + picker.getMaxCount() + "个");
            return;
        } else {
            selectItems.add(path);
        }
        // Redraws so every visible checkbox matches selectItems again.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneBtn.setText("完成(" + selectItems.size() + "/" + picker.getMaxCount() + ")");
    }

    /** 只选视频时拍视频，否则拍照；文件放在外部存储根目录 */
    private void openCamera() {
        // Records video only when videos are shown without images; with both shown it takes a
        // photo.
        boolean video = picker.isShowVideo() && !picker.isShowImage();
        // Each name carries the current milliseconds, so captures don't overwrite one another.
        cameraFile = new File(Environment.getExternalStorageDirectory(), "dsf_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile) : Uri.fromFile(cameraFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the grid open unchanged; a successful one returns only the
        // new file and drops the current selection.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            ArrayList<String> captured = new ArrayList<>();
            captured.add(cameraFile.getPath());
            finishWith(captured);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // The result always uses RESULT_OK; only back, or leaving without either path, yields
        // RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_ITEMS, paths));
        finish();
    }

    /** 拍摄入口的 item 为 null */
    private class MediaAdapter extends BaseAdapter {
        /**
         * 1 when the camera cell occupies position 0, otherwise 0; every position mapping shifts
         * by this amount.
         */
        private int offset() {
            return picker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return items.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // With showCamera on and items [a, b], the count is 3: position 0 is null, 1 maps to a
            // and 2 maps to b.
            return position < offset() ? null : items.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when given one, so every field below must be set again for
            // each position.
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.picker_item, parent, false);
            ImageView thumb = view.findViewById(R.id.picker_thumb);
            CheckBox check = view.findViewById(R.id.picker_check);
            String path = (String) getItem(position);
            if (path == null) {
                thumb.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                picker.getImageLoader().displayImage(ImagePickerActivity.this, path, thumb);
                check.setVisibility(View.VISIBLE);
                // The checked state is reset on every bind, because a recycled view may still show
                // another item's state.
                check.setChecked(selectItems.contains(path));
            }
            return view;
        }
    }
}
