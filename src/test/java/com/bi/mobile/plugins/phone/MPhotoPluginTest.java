/*
 * Tests MPhotoPlugin's choice flows from a page call. The plugin shows an action sheet or asks for
 * the camera permission, then starts the camera (request 1003) or the gallery (1008) for a result,
 * and answer delivers that result back to the host activity. The test writes the image the camera
 * or gallery would produce, then checks the paths, the compression and the base64 payload in the
 * reply. The error cases cover a denied permission, a cancel, a missing photo and a result with no
 * image.
 */
package com.bi.mobile.plugins.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.bi.mobile.AppTestRunner;
import com.bi.mobile.example.CordovaPage;
import com.bi.mobile.example.ExampleActivity;
import com.bi.mobile.example.ExampleRun;
import com.bi.mobile.utils.BiConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class MPhotoPluginTest {
    private ExampleActivity activity;
    private CordovaPage page;

    @Before
    public void start() throws Exception {
        BiConfig.getInstance().setNoCheckVervison(true);
        activity = ExampleRun.start();
        page = new CordovaPage(activity);
    }

    /** 把结果交回最早启动的相机/相册，返回页面得到的第一个结果 */
    private CordovaPage.Reply answer(int resultCode, Intent data) throws Exception {
        // Takes the oldest queued start-for-result, so any earlier entry, such as a permission
        // request, must be removed first.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        return page.poll(5000).get(0);
    }

    @Test
    public void choiceCapturesAfterPermissionAndCompresses() throws Exception {
        // No reply comes back yet. quality 0 leads to the compressed copy checked below.
        assertTrue(page.exec("MPhotoPlugin", "choice", "{\"quality\":\"0\"}", 100).isEmpty());
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择操作", shadowOf(sheet).getTitle());
        // Sheet item 0 is the camera.
        shadowOf(sheet).clickOnItem(0);

        // 没有相机权限：先请求，授权后才打开相机（相机应用的一方：照片写到 EXTRA_OUTPUT）
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1003, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 1600x1200 image is written at the file the output URI's last segment names.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png",
                new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));

        JSONObject photo = new JSONArray(answer(Activity.RESULT_OK, null).message).getJSONObject(0);
        File original = new File(photo.getString("originalPath"));
        File compressed = new File(photo.getString("compressPath"));
        assertEquals(original.getParentFile(), compressed.getParentFile());
        // The compressed copy sits beside the original, is at most 200 KB, and is 800 px wide,
        // down from 1600.
        assertTrue(original.isFile() && compressed.length() <= 200 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        // base64File carries the compressed bytes, so its decoded length equals the compressed
        // file's size.
        assertEquals(compressed.length(), Base64.decode(photo.getString("base64File"), Base64.DEFAULT).length);
    }

    @Test
    public void choiceQualityOnePicksOriginalFromGallery() throws Exception {
        page.exec("MPhotoPlugin", "choice", "{\"quality\":\"1\"}", 100);
        // Sheet item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(1008, gallery.requestCode);
        assertEquals(9, gallery.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", picked);

        JSONObject photo = new JSONArray(answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).message).getJSONObject(0);
        // With quality 1 no copy is made: both paths are the picked file and base64 carries its
        // own bytes.
        assertEquals(picked.getPath(), photo.getString("compressPath"));
        assertEquals(picked.getPath(), photo.getString("originalPath"));
        assertEquals(picked.length(), Base64.decode(photo.getString("base64File"), Base64.DEFAULT).length);
    }

    @Test
    public void denialCancelFailureAndNoImagesAnswerErrors() throws Exception {
        page.exec("MPhotoPlugin", "choiceCamera", "{}", 100);
        // Denial answers an error without opening the camera.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有相机或存储权限", page.poll(1000).get(0).message);
        // Drops the permission-request entry so the next answer reaches the camera intent.
        shadowOf(activity).getNextStartedActivityForResult();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.exec("MPhotoPlugin", "choiceCamera", "{}", 100);
        assertEquals("取消", answer(Activity.RESULT_CANCELED, null).message);
        page.exec("MPhotoPlugin", "choiceCamera", "{}", 100);
        // RESULT_OK with no file written at the output gives the missing-photo error.
        assertEquals("拍照失败，照片不存在", answer(Activity.RESULT_OK, null).message);
        page.exec("MPhotoPlugin", "choicePicture", "{}", 100);
        // A gallery result whose Intent has no data gives a failure reply.
        CordovaPage.Reply reply = answer(Activity.RESULT_OK, new Intent());
        assertEquals("图片不存在", reply.message);
        assertTrue(!reply.ok);
    }
}
