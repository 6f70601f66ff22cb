/*
 * Captures a photo of the front or back of an ID card, runs it through the IDPhoto recogniser and
 * returns the outcome as an activity result. The camera fragment exists only between onResume and
 * onPause. Each captured frame shows a loading dialog and goes to photoRec, whose listener
 * compresses the recogniser's marked card image into a JPEG under a cache subdirectory before
 * finishing. Recognition finishes with RESULT_OK and the fields; failure is recorded with the
 * shared IDCardDetectHelper and a dialog offers cancel, recapture or, when allowed, manual input.
 */
package com.solmero.android.ocr.idcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.ui.fragment.CameraCaptureFragment;
import com.solmero.android.ocr.utils.BitmapUtils;
import com.solmero.android.ocr.utils.DialogUtils;

import exocr.idcard.IDPhoto;
import exocr.idcard.RecognizeListener;

import java.io.File;

/**
 * 身份证识别界面
 * 输入参数：extra_capture_type (int类型，0 识别正面，其他值识别反面)
 */
public class IDCardDetectActivity extends AppCompatActivity implements CameraCaptureFragment.OnImageCapturedListener {
    /**
     * A new fragment is made on every resume and dropped on every pause.
     */
    CameraCaptureFragment cameraFragment;

    /**
     * Created once in onCreate for the chosen side and reused for every capture until released.
     */
    IDPhoto idPhoto;
    /**
     * Decides the fragment mode, the recogniser side, the result format and the failure dialog
     * text.
     */
    int captureType;

    /**
     * The loading dialog currently shown, dismissed before a new one opens and again on finishing.
     */
    private Dialog progressDialog;
    /**
     * Absolute path of the subdirectory that compressed card images are written into.
     */
    String cacheDir;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_id_card_detect);

        // Must come before initIdPhoto, because the listener builds its output paths from
        // cacheDir.
        createCacheDir();

        // A missing extra defaults to 0, the front side.
        captureType = getIntent().getIntExtra("extra_capture_type", 0);
        initIdPhoto();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes true only for the front side.
        cameraFragment = CameraCaptureFragment.newInstance(captureType == 0);
        cameraFragment.setImageListener(this);
        cameraFragment.setCancelListener(() -> {
            finish();
        });
        // A synchronous commit attaches the fragment at once, and allowing state loss avoids an
        // IllegalStateException if state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_ft, cameraFragment, CameraCaptureFragment.class.getSimpleName())
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the fragment while paused means the camera screen is rebuilt by the next
        // onResume.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(cameraFragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Every exit path in this class goes through finish, so the recogniser is released here;
     * onDestroy releases it when the activity is destroyed without finishing.
     */
    @Override
    public void finish() {
        if (idPhoto != null) {
            idPhoto.release();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy without finish, such as a configuration change, still releases the recogniser.
        if (!isFinishing() && idPhoto != null) {
            idPhoto.release();
        }
        super.onDestroy();
    }

    private void createCacheDir() {
        File parent = new File(getCacheDir(), "ocr_card_cache");
        if (!parent.exists()) {
            // mkdir creates only this one level, under the app's cache directory.
            parent.mkdir();
        }
        cacheDir = parent.getAbsolutePath();
    }

    @Override
    public void onImageCaptured(byte[] imageData) {
        // Closes the previous dialog so repeated captures do not stack loading dialogs.
        if (progressDialog != null) {
            DialogUtils.dismissLoadingDialog(progressDialog);
        }
        Log.debug("drocr", "onImageCaptured: bytes size: " + imageData.length);
        progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.drocr_recognizing));
        idPhoto.photoRec(imageData);
    }

    private void initIdPhoto() {
        // Any capture type other than 0 maps to side 1.
        int side = captureType == 0 ? 0 : 1;
        idPhoto = new IDPhoto(this, side, new RecognizeListener() {
            @Override
            public void onRecognizedFront(final String name, final String idNumber, final String address, final String birth, final String sex, final String nation) {
                Log.debug("drocr", String.format("recognized id card front, name \"%s\", id num \"%s\", address \"%s\", birth \"%s\", sex \"%s\", nation \"%s\"", name, idNumber, address, birth, sex, nation));
                // Each file name carries the current time in milliseconds, so later captures do
                // not overwrite earlier images.
                BitmapUtils.compressAsync(
                        idPhoto.getMarkedCardImage(),
                        cacheDir + File.separator + "id_card_" + System.currentTimeMillis() + ".jpg",
                        (savedPath) -> finishRecognizedFront(name, idNumber, address, birth, sex, nation, savedPath),
                        (error) -> finishRecognizedFrontWithError(name, idNumber, address, birth, sex, nation, error)
                );
            }

            private void finishRecognizedFront(final String name, final String idNumber, final String address, final String birth, final String sex, final String nation, String savedPath) {
                IDCardDetectActivity.this.finishWithResult(name, idNumber, address, birth, sex, nation, savedPath);
            }

            private void finishRecognizedFrontWithError(final String name, final String idNumber, final String address, final String birth, final String sex, final String nation, Throwable e) {
                // A failed compression still finishes with RESULT_OK and the recognised fields,
                // with a null image path.
                IDCardDetectActivity.this.finishWithResult(name, idNumber, address, birth, sex, nation, null);
            }

            @Override
            public void onRecognizedBack(final String office, final String validDate) {
                Log.debug("drocr", String.format("recognized id card back, office \"%s\", validdate \"%s\"", office, validDate));
                BitmapUtils.compressAsync(
                        idPhoto.getMarkedCardImage(),
                        cacheDir + File.separator + "id_card_" + System.currentTimeMillis() + ".jpg",
                        (savedPath) -> finishRecognizedBack(office, validDate, savedPath),
                        (error) -> finishRecognizedBackWithError(office, validDate, error)

                );
            }

            private void finishRecognizedBack(String office, String validDate, String savedPath) {
                IDCardDetectActivity.this.finishWithResult(office, validDate, savedPath);
            }

            private void finishRecognizedBackWithError(String office, String validDate, Throwable error) {
                IDCardDetectActivity.this.finishWithResult(office, validDate, null);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.debug("drocr", "detect id card error: " + throwable.getMessage());
                // Even when recognition fails, the marked image is compressed so the caller can
                // get the captured picture.
                BitmapUtils.compressAsync(
                        idPhoto.getMarkedCardImage(),
                        cacheDir + File.separator + "id_card_" + System.currentTimeMillis() + ".jpg",
                        (savedPath) -> finishWithCapturedImage(savedPath),
                        (e) -> finishWithError(e)
                );
            }

            private void finishWithCapturedImage(String savedPath) {
                // Empty strings stand for fields that were not recognised; the intent shape
                // follows the captured side.
                Intent intent = captureType == 0 ? IDCardDetectHelper
                        .putFrontResult("", "", "", "", "", "", savedPath, new Intent())
                        : IDCardDetectHelper.putBackResult("", "", savedPath, new Intent());
                // The failure is recorded before canWriteByHand is read.
                IDCardDetectHelper.getInstance().onRecognizeFailed();
                IDCardDetectActivity.this.showRecognizeDialog(
                        IDCardDetectHelper.getInstance().canWriteByHand(),
                        intent);
            }

            // With no saved image, the dialog's buttons return an empty intent.
            private void finishWithError(Throwable e) {
                IDCardDetectHelper.getInstance().onRecognizeFailed();
                IDCardDetectActivity.this.showRecognizeDialog(
                        IDCardDetectHelper.getInstance().canWriteByHand(),
                        new Intent());
            }
        });
    }

    /**
     * Front-side result with all six fields; called from the listener once the image has been
     * saved or has failed.
     */
    final void finishWithResult(final String name, final String idNumber, final String address, final String birth, final String sex, final String nation, final String imagePath) {
        Intent resultData = IDCardDetectHelper.putFrontResult(name, idNumber, address, birth, sex, nation, imagePath, new Intent());
        setResult(Activity.RESULT_OK, resultData);
        dismissAndFinish();
    }

    /**
     * Back-side overload; only office, validity date and image path go into the result.
     */
    private void finishWithResult(String office, String validDate, String imagePath) {
        Intent resultData = IDCardDetectHelper.putBackResult(office, validDate, imagePath, new Intent());
        setResult(Activity.RESULT_OK, resultData);
        dismissAndFinish();
    }

    /**
     * Dismisses the loading dialog before finishing so it does not outlive the activity window.
     */
    private void dismissAndFinish() {
        if (progressDialog != null) {
            DialogUtils.dismissLoadingDialog(progressDialog);
        }
        finish();
    }

    /**
     * Builds a non-cancellable dialog, so the user must pick one of its buttons; the intent
     * becomes the result for cancel and manual input.
     */
    final void showRecognizeDialog(boolean canWriteByHand, Intent intent) {
        CommonDialogBuilder builder = new CommonDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.drocr_recognize_title));

        int contentRes;
        if (captureType == 0) {
            contentRes = R.string.drocr_recognize_content;
        } else {
            contentRes = R.string.drocr_recognize_back_content;
        }
        builder = builder.setDescription(getString(contentRes))
                .setButton(DialogInterface.BUTTON_NEGATIVE, R.string.drocr_cancel)
                .setButton(DialogInterface.BUTTON_NEUTRAL, R.string.drocr_recapture)
                .setClickListener((dialogInterface, which) -> onDialogButton(intent, dialogInterface, which));
        if (canWriteByHand) {
            // The manual-input button is added only when the helper allows writing by hand.
            builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.drocr_write_by_hand));
        }
        Dialog dialog = builder.create().getDialog();
        dialog.setOwnerActivity(this);
        // Skips showing when the activity is already finishing, since a dialog needs a live owner
        // window.
        if (dialog.getOwnerActivity() != null && !dialog.getOwnerActivity().isFinishing()) {
            dialog.show();
        }
    }

    private void onDialogButton(Intent intent, DialogInterface dialog, int which) {
        // Each branch sets the result code before finishing, so the caller always gets a decided
        // outcome.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            // Plain cancel still returns the intent, which may hold the saved image path.
            setResult(Activity.RESULT_CANCELED, intent);
            dismissAndFinish();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // result code: recapture requested
            setResult(-2);
            dismissAndFinish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // The user chose to fill in by hand: a cancel flagged as manual input, which the
            // callers open their confirm screen for.
            setResult(Activity.RESULT_CANCELED, intent.putExtra(IDCardDetectHelper.EXTRA_MANUAL_INPUT, true));
            dismissAndFinish();
        }
    }
}
