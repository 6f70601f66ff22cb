/*
 * Implements the picker by starting ImageOptionActivity for a result and passing the options as a
 * parcelable extra.
 */
package com.solmero.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmero.android.imagepicker.image.ImageOptionActivity;

class ImagePicker implements IPicker<ImagePickerOptions> {
    @Override
    public void show(@NonNull Activity activity, int requestCode, @Nullable ImagePickerOptions options) {
        Intent intent = new Intent(activity, ImageOptionActivity.class);
        // Null options fall back to fastBuild: gallery only, single choice, gallery shown first.
        intent.putExtra("extra_image_picker_options", options == null ? ImagePickerOptions.fastBuild() : options);
        activity.startActivityForResult(intent, requestCode);
    }
}
