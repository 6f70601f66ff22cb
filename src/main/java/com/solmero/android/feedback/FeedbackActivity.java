/*
 * Collects feedback text, an optional email and up to three images, then submits them through a
 * service class whose name is read from a string resource. Images come from an "imagePath" intent
 * extra or from the picker, which opens after a storage permission check on API 23 and up. Each
 * image is compressed on a background thread into a ".tmp" file, then posted to the main thread,
 * where it is added to the list and the thumbnail row. imagePaths is shared by adding, removing,
 * submitting and cleanup, and refreshImageState reads it to toggle the add button and hint.
 */
package com.solmero.android.feedback;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.utils.BitmapUtils;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.dialog.LoadingDialog;
import com.solmero.android.imagepicker.ImagePickerOptions;
import com.solmero.android.imagepicker.MediaPicker;
import com.solmero.android.imagepicker.entity.PickResult;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.RoundedImageView;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: Feedback page
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, OnClickListener {

    /**
     * Generated once when the class loads; onActivityResult and onRequestPermissionsResult compare
     * incoming codes against these to recognise their own results.
     */
    private static final int pickRequestCode = ContextUtils.generateRequestCode();
    private static final int permissionRequestCode = ContextUtils.generateRequestCode();

    @Res
    private EditText edtFeedback;
    @Res
    private MyEditText edtFeedbackEmail;
    @Res
    private View imgAdd;
    @Res
    private LinearLayout layoutImgs;
    @Res
    private TextView tvDesc;
    @Res
    private TextView tvSum;

    private String feedbackContent;
    private String feedbackEmail;
    /**
     * Holds paths of the compressed ".tmp" copies, not the originals, in the same order as the
     * thumbnails; addImage caps it at three entries.
     */
    private List<String> imagePaths;
    private int imageWidth;
    private String imagePath;
    private KeyboardHelper keyboardHelper;

    private IFeedbackRequestService feedbackService;

    //loading dialog
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drfeedback_feedback_title);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.drfeedback_activity_feedback);
        // Binding must follow setContentView and come before the next lines, which dereference
        // imgAdd and edtFeedback.
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.feedbackRootLayout));
        imageWidth = getResources().getDimensionPixelSize(R.dimen.drfeedback_image_width);
        imagePaths = new ArrayList<>();
        imgAdd.setOnClickListener(this);
        edtFeedback.addTextChangedListener(this);
        keyboardHelper = new KeyboardHelper(getWindow());
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("imagePath");
            // An image handed in by the caller is compressed and shown at once, before the user
            // picks any more.
            if (!TextUtils.isEmpty(imagePath)) {
                compressImage(imagePath);
            }
        }

        try {
            // The named class is loaded reflectively and built with its no-argument constructor;
            // the cast is raw, so its type arguments are not checked. The three caught exceptions
            // are only printed.
            feedbackService = (IFeedbackRequestService) Class.forName(getString(R.string.drfeedback_request_interface_classpath)).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drfeedback_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuItemSubmit) {
            submitFeedback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitFeedback() {
        feedbackContent = edtFeedback.getText().toString().trim();
        feedbackEmail = edtFeedbackEmail.getEditText().getText().toString().trim();
        // Returns without feedback to the user when both the text and the image list are empty;
        // the email is optional and never checked.
        if (TextUtils.isEmpty(edtFeedback.getText()) && (imagePaths == null || imagePaths.size() <= 0)) {
            return;
        }
        // The loading dialog cannot be cancelled; it is hidden either in the success consumer
        // below or in showError.
        showLoading(false);
        request("feedback", feedbackService.buildFeedbackRequest(this, feedbackContent, feedbackEmail, imagePaths), new Consumer() {
            @Override
            public void accept(Object t) throws Exception {
                hideLoading();
                ToastUtil.show(FeedbackActivity.this, R.string.drfeedback_feedback_success);
                clearAndFinish();
            }
        });
    }

    /**
     * Deletes only the ".tmp" copies made by compressImage, so the user's original images are left
     * in place; runs after a successful submit.
     */
    final void clearAndFinish() {
        if (imagePaths != null && imagePaths.size() > 0) {
            for (String imgPath : imagePaths) {
                File file = new File(imgPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            imagePaths.clear();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == imgAdd) {
            // Runtime permission requests exist only from Marshmallow on; on older versions the
            // permission is granted at install and the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkStoragePermission();
            } else {
                openImagePicker();
            }
        }
    }

    private void compressImage(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The compressed file sits next to the original, e.g. "/x/a.jpg" is written to
                // "/x/a.jpg.tmp".
                final String tmp = path + ".tmp";
                BitmapUtils.compressToFile(path, tmp, 2048.0f);
                // addImage inflates and changes views, so it is posted through the handler, which
                // is bound to the main thread where the activity was created.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addImage(tmp);
                    }
                });

            }
        }).start();
    }

    Handler handler = new Handler();

    private void addImage(final String path) {
        // Duplicate paths are ignored and at most 3 images are kept, matching the picker's
        // setMaxSize(3). Extra results coming back from compression are dropped.
        if (imagePaths.contains(path) || imagePaths.size() >= 3) {
            return;
        }
        imagePaths.add(path);
        // Computed after the add, so the first image goes to child position 0 and the second to 1,
        // keeping thumbnails in the order they were added.
        int index = imagePaths.size() - 1;
        final View itemView = getLayoutInflater().inflate(R.layout.drfeedback_layout_add_images, null);
        // The tag stores the path so removeImage can find the list entry from the view alone.
        itemView.setTag(path);
        layoutImgs.addView(itemView, index);
        RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.img);
        // Decoded with sampling first to limit memory, then scaled to an exact imageWidth square
        // for the thumbnail.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, imageWidth, imageWidth);
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, imageWidth, imageWidth);
        imageView.setImageBitmap(scaledBitmap);
        itemView.findViewById(R.id.viewCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(itemView);
            }
        });
        refreshImageState();
    }

    private void removeImage(View v) {
        // getTag returns Object, so List.remove(Object) runs and removes by path equality, not by
        // index.
        imagePaths.remove(v.getTag());
        layoutImgs.removeView(v);
        refreshImageState();
    }

    private void refreshImageState() {
        // Both views are reset to visible first: with 0 images both stay visible, with 1 or 2 only
        // the hint is hidden, and with 3 the add button is hidden too.
        imgAdd.setVisibility(View.VISIBLE);
        tvDesc.setVisibility(View.VISIBLE);
        if (imagePaths == null || imagePaths.size() == 0) {
        } else if (imagePaths != null && imagePaths.size() > 0 && imagePaths.size() < 3) {
            tvDesc.setVisibility(View.GONE);
        } else if (imagePaths != null && imagePaths.size() >= 3) {
            imgAdd.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            openImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, opens neither the dialog
            // nor the picker.
            if (grantResults != null && grantResults.length > 0) {
                for (int result : grantResults) {
                    // A single denied permission is enough to show the explanation dialog and
                    // stop; the picker opens only if every result is granted.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        CommonDialog.showMessageWithButton(FeedbackActivity.this, getString(R.string.drfeedback_feedback_readExternalStorage),
                                getString(R.string.drfeedback_feedback_message_iKonw),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                });
                        return;
                    }
                }
                openImagePicker();
            }
        }
    }

    private void openImagePicker() {
        // 启动图片选择页面
        MediaPicker.getPicker().show(this, pickRequestCode, ImagePickerOptions.builder()
                .useCamera(true)
                .multiChoose(true)
                .setMaxSize(3)
                .build());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only picker results with RESULT_OK and data are handled. Each file is compressed on its
        // own thread, so thumbnails appear in the order compression finishes, not the order of
        // selection.
        if (requestCode == pickRequestCode
                && resultCode == RESULT_OK && data != null) {

            PickResult result = data.getParcelableExtra("extra_image_pick_result");
            if (result != null) {
                if (result.getFiles() != null) {
                    for (String filePath : result.getFiles()) {
                        compressImage(filePath);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the characters left out of 150, e.g. 30 typed characters shows 120.
        tvSum.setText(String.valueOf(150 - s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when the untrimmed text is empty and no image is attached;
        // otherwise the user must confirm.
        if (TextUtils.isEmpty(edtFeedback.getText().toString()) && (imagePaths == null || imagePaths.size() == 0)) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    private void confirmExit() {
        CommonDialog.createDialog(this, "", getString(R.string.drfeedback_feedback_quit), getString(R.string.drfeedback_confirm), getString(R.string.drfeedback_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the positive button leaves. Calling the superclass method skips this
                // class's override, which would otherwise open the dialog again.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FeedbackActivity.super.onBackPressed();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Releases the helper created in initViews before the window goes away.
        keyboardHelper.release();
        super.onDestroy();
    }

    /**
     * Show loading
     *
     * @param cancelable Can the loading dialog be dismissed when the user pressed back button
     */
    public void showLoading(boolean cancelable) {
        // Created on first use and then reused, so repeated submits share one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }


    /**
     * Hide loading
     */
    final void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showError(Object apiTag, String errorMsg, ContentWrapper<?> content) {
        // Hiding is posted to the UI thread because this callback may arrive on another thread;
        // then the message is toasted and the base handling still runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
        ToastUtil.show(FeedbackActivity.this, errorMsg);
        super.showError(apiTag, errorMsg, content);
    }
}
