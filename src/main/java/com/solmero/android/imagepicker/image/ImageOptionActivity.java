/*
 * Entry screen where the user picks camera or album; options decide which buttons appear. From
 * Android M on, a missing permission first brings up an explanatory dialog, then a system request,
 * and only when every permission is granted does capture or browsing begin. The camera writes to a
 * timestamped JPEG in the public Pictures folder, while the album path starts AlbumListActivity.
 * Both results return to onActivityResult, which on success sets RESULT_OK and posts the
 * PickResult on OttoBus, and in every case finishes. cameraImageUri links openCamera to that
 * result and is saved across recreation.
 */
package com.solmero.android.imagepicker.image;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.imagepicker.ImagePickerOptions;
import com.solmero.android.imagepicker.R;
import com.solmero.android.imagepicker.entity.PickResult;
import com.solmero.android.imagepicker.utils.PermissionUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 选择获取图片方式/入口Activity（相册/拍照）
 **/
public class ImageOptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Required; onCreate throws when the intent lacks it.
     */
    private ImagePickerOptions options;
    /**
     * File URI of the photo being captured. It is set in openCamera, read in onActivityResult, and
     * kept through onSaveInstanceState because the activity may be recreated while the camera app
     * is in front.
     */
    private Uri cameraImageUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a pending camera result can still find its file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("state_camera_image_uri");
        }
        setContentView(R.layout.drip_activity_image_option);
        options = getIntent().getParcelableExtra("extra_image_picker_options");
        if (options == null) {
            throw new IllegalArgumentException("Can not find ImagePickerOptions");
        }
        // Tapping the root outside the panel closes the screen like the cancel button.
        findViewById(R.id.layoutRoot).setOnClickListener(this);
        Button cameraBtn = (Button) findViewById(R.id.picGetByCamera);
        Button albumBtn = (Button) findViewById(R.id.picGetByAlbum);
        View line = findViewById(R.id.vLine);
        cameraBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        findViewById(R.id.picGetCancel).setOnClickListener(this);

        cameraBtn.setVisibility(options.isUsingCamera() ? View.VISIBLE : View.GONE);
        albumBtn.setVisibility(options.isUsingGallery() ? View.VISIBLE : View.GONE);
        // The divider appears only when both buttons are visible.
        line.setVisibility((options.isUsingCamera() && options.isUsingGallery()) ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state_camera_image_uri", cameraImageUri);
    }

    @Override
    @Instrumented
    public void onClick(View v){
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Finishing without setResult gives the caller RESULT_CANCELED.
        if (id == R.id.picGetCancel || id == R.id.layoutRoot) {
            finish();
        } else if(id == R.id.picGetByAlbum) {
            // Runtime permissions exist only from API 23; older versions grant them at install, so
            // the action starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAlbumPermission();
            } else {
                openAlbum();
            }
        } else if(id == R.id.picGetByCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkCameraPermission();
            } else {
                openCamera();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK sets a result; any other code just finishes.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_REQUEST_CODE) {

                data = new Intent();
                List<String> paths = new ArrayList<>();
                paths.add(cameraImageUri.getPath());
                data.putExtra("extra_image_pick_result", new PickResult(paths));
                data.setData(cameraImageUri);
            }
            // For the album request, AlbumListActivity's intent is passed on unchanged.
            setResult(RESULT_OK, data);

            // The pick is also posted on OttoBus, so subscribers receive it besides the activity
            // result.
            PickResult result = data.getParcelableExtra("extra_image_pick_result");
            if (result != null) {
                OttoBus.post(result);
            }
        }
        finish();
    }

    /**
     * Permission request codes and activity request codes arrive through separate callbacks.
     */
    private static final int CAMERA_REQUEST_PERMISSION_CODE = 1;
    private static final int ALBUM_REQUEST_PERMISSION_CODE = 2;
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 9001;
    private static final int ALBUM_CAPTURE_REQUEST_CODE = 9002;

    private void checkCameraPermission() {
        // Storage write is requested with the camera because the photo is saved to the public
        // Pictures folder.
        final String[] PERMISSIONS_CAMERA = {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!PermissionUtils.hasPermissions(this, PERMISSIONS_CAMERA)) {
            SharedPreferences preferences = UserStorageUtils.getDefaultPreferences();
            // False until the user has confirmed the first dialog once; after that, the
            // second-time wording is used.
            boolean secondShow =  preferences.getBoolean("key_show_camera_permission_before", false);

            String title = secondShow ? getString(R.string.drip_imageOptionActivity_cameraPermissionSecondDialogTitle)
                    : getString(R.string.drip_imageOptionActivity_cameraPermissionFirstDialogTitle);
            String content = secondShow ? getString(R.string.drip_imageOptionActivity_permissonNote)
                    : getString(R.string.drip_imageOptionActivity_cameraPermissionFirstDialogContent);
            String confirmText = secondShow ? getString(R.string.drip_imageOptionActivity_cameraPermissionSecondDialogOkButton)
                    : getString(R.string.drip_imageOptionActivity_cameraPermissionFirstDialogOkButton);
            String cancelText = getString(R.string.drip_imageOptionActivity_select_cancel);
            showPermissionDialog(title, content, confirmText, cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // The answer arrives in onRequestPermissionsResult with
                            // CAMERA_REQUEST_PERMISSION_CODE.
                            ActivityCompat.requestPermissions(ImageOptionActivity.this,
                                    PERMISSIONS_CAMERA,
                                    CAMERA_REQUEST_PERMISSION_CODE
                            );
                            // Stored after the request so the next missing-permission prompt uses
                            // the second wording.
                            UserStorageUtils.getDefaultPreferences().edit().putBoolean("key_show_camera_permission_before", true).apply();
                        }
                    }
            );
        } else {
            // Show camera directly
            openCamera();
        }
    }

    private void checkAlbumPermission() {
        final String[] PERMISSIONS_ALBUM  = {
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (!PermissionUtils.hasPermissions(this, PERMISSIONS_ALBUM)) {
            String message = getString(R.string.drip_imageOptionActivity_permissonNoteStorage);
            String confirmText = getString(R.string.drip_imageOptionActivity_permissionDialogConfirm);
            String cancelText = getString(R.string.drip_imageOptionActivity_select_cancel);
            // The album dialog has no title, only the message.
            showPermissionDialog(null, message, confirmText, cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            ActivityCompat.requestPermissions(ImageOptionActivity.this,
                                    PERMISSIONS_ALBUM,
                                    ALBUM_REQUEST_PERMISSION_CODE
                            );
                        }
                    }
            );
        } else {
            // Show album directly
            openAlbum();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_PERMISSION_CODE) {
            // All requested permissions must be granted; any denial shows a toast and finishes,
            // closing the picker.
            if (PermissionUtils.allGranted(grantResults)) {
                openCamera();
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.drip_imageOptionActivity_permissonDenied), Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
                finish();
            }
        } else if (requestCode == ALBUM_REQUEST_PERMISSION_CODE) {
            if (PermissionUtils.allGranted(grantResults)){
                openAlbum();
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.drip_imageOptionActivity_permissonDenied), Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
                finish();
            }
        }
    }

    private void openCamera() {
        // The photo goes to external storage, so without mounted media only a toast is shown and
        // the screen stays open.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast toast = Toast.makeText(this, getString(R.string.drip_albumListActivity_noSDcard), Toast.LENGTH_SHORT);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
            // The name follows the pattern yyyy-MM-dd_HH-mm-ss with ".jpg" appended.
            String imageName = dateFormat.format(new Date()) + ".jpg";
            File cameraImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageName);
            cameraImageUri = Uri.fromFile(cameraImageFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".imagepicker.provider", cameraImageFile
                );
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            }

            startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST_CODE);
        }
    }

    private void openAlbum() {
        // Its result comes back as ALBUM_CAPTURE_REQUEST_CODE and is forwarded as is.
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("extra_image_picker_options", options);
        startActivityForResult(intent, ALBUM_CAPTURE_REQUEST_CODE);
    }

    /**
     * Every button dismisses, and only the positive one calls listener. A negative tap closes just
     * the dialog and leaves this screen open. A button is added only when its text is non-empty.
     */
    private void showPermissionDialog(String title, String content, String confirmText,
                                      String cancelText,
                                      final DialogInterface.OnClickListener listener) {
        CommonDialogBuilder builder = new CommonDialogBuilder(this)
                .setTitle(title)
                .setDescription(content)
                .setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int which) {
                        VdsAgent.onClick(this, dialogInterface, which);
                        dialogInterface.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            listener.onClick(dialogInterface, which);
                        }
                    }
                });
        if (!TextUtils.isEmpty(confirmText)) {
            builder.setButton(DialogInterface.BUTTON_POSITIVE, confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText);
        }
        // As in the gallery, the dialog is shown only while the owner activity is not finishing.
        Dialog dialog = builder.create().getDialog();
        dialog.setOwnerActivity(this);
        if (dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
            dialog.show();
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(dialog);
            }
        }
    }

}
