package com.solmero.android.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.solmero.android.common.AppContext;
import com.solmero.android.imagepicker.entity.PickResult;
import com.solmero.android.imagepicker.image.ImageOptionActivity;
import com.solmero.android.imagepicker.image.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /** A photo taken with the camera comes back to the page that asked for pictures. */
    @Test
    public void cameraPhotoIsPicked() {
        AppContext.init(RuntimeEnvironment.getApplication(), false);
        // a device whose public Pictures folder lies in its external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPicker.getPicker().show(page, 7, ImagePickerOptions.builder().useCamera(true).multiChoose(true).setMaxSize(3).build());
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        ImageOptionActivity options = Robolectric.buildActivity(ImageOptionActivity.class, chooser.intent).setup().get();

        options.findViewById(R.id.picGetByCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("com.solmero.speedloan1.imagepicker.provider",
                camera.intent.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        shadowOf(options).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertTrue(options.isFinishing());
        PickResult result = shadowOf(options).getResultIntent().getParcelableExtra("extra_image_pick_result");
        assertEquals(1, result.getFiles().size());
        assertTrue(result.getFiles().get(0), result.getFiles().get(0).endsWith(".jpg"));
    }

    /** In the preview a pick beyond the maximum is refused; done returns the pictures chosen. */
    @Test
    public void previewPicksUpToTheMaximum() {
        ArrayList<String> paths = new ArrayList<>(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("extra_image_picker_options", ImagePickerOptions.builder().multiChoose(true).setMaxSize(2).build())
                .putExtra("extra_image_filepath_array", paths)
                .putExtra("extra_image_selected_items", new ArrayList<String>())
                .putExtra("extra_image_current_position", 0);
        PhotoActivity preview = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = preview.findViewById(R.id.vpGallery);
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            preview.findViewById(R.id.photo_selector_fl).performClick();
        }
        preview.findViewById(R.id.btGallerySelectDone).performClick();

        assertEquals(List.of("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"),
                shadowOf(preview).getResultIntent().getStringArrayListExtra("extra_image_selected_items"));
    }
}
