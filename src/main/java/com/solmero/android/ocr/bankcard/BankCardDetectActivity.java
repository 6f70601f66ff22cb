package com.solmero.android.ocr.bankcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.solmero.android.dialog.CommonDialogBuilder;
import com.solmero.android.ocr.card.R;
import com.solmero.android.ocr.utils.BitmapUtils;
import com.solmero.android.ocr.utils.DialogUtils;

import exocr.bankcard.BankCardRecognizer;
import exocr.bankcard.EXBankCardInfo;

import java.io.File;

/**
 * 银行卡识别界面
 * 结果：RESULT_OK，extra_bank_card 为 BankCardDto（卡号和卡片照片）
 */
public class BankCardDetectActivity extends AppCompatActivity implements View.OnClickListener, CameraFragmentResultListener {
    private CameraFragment cameraFragment;
    private Dialog progressDialog;
    private String cacheDir;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drocr_activity_bank_card_detect);
        findViewById(R.id.ibCapture).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        File dir = new File(getCacheDir(), "ocr_card_cache");
        if (!dir.exists()) {
            dir.mkdir();
        }
        cacheDir = dir.getAbsolutePath();

        cameraFragment = CameraFragment.newInstance(new Configuration.Builder()
                .setCamera(Configuration.CAMERA_FACE_REAR)
                .setMediaAction(Configuration.MEDIA_ACTION_PHOTO)
                .setMediaQuality(Configuration.MEDIA_QUALITY_HIGH)
                .build());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ftCamera, cameraFragment, "cameraPreview")
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibCapture) {
            File outputDirectory = new File(getCacheDir(), "photo_cache_dir");
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }
            cameraFragment.takePhotoOrCaptureVideo(this, outputDirectory.getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
        } else if (v.getId() == R.id.btnCancel) {
            finish();
        }
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
        progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.drocr_recognizing));
        EXBankCardInfo cardInfo = BankCardRecognizer.recognize(bytes);
        // Only a result with at least one recognised character counts; the card picture is saved
        // before the number is handed back.
        if (cardInfo.charCount > 0 && cardInfo.bitmap != null) {
            BitmapUtils.compressAsync(cardInfo.bitmap,
                    cacheDir + File.separator + "bank_card_" + System.currentTimeMillis() + ".jpg",
                    savedPath -> finishWithResult(cardInfo.strNumbers, savedPath),
                    error -> finishWithResult(cardInfo.strNumbers, null));
        } else {
            DialogUtils.dismissLoadingDialog(progressDialog);
            showRecognizeFailedDialog();
        }
    }

    @Override
    public void onVideoRecorded(String filePath) {
    }

    private void finishWithResult(String cardNumber, String imagePath) {
        DialogUtils.dismissLoadingDialog(progressDialog);
        Intent data = new Intent().putExtra("extra_bank_card", new BankCardDto(null, cardNumber, imagePath, null));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Recapture keeps this screen for another photo; cancel closes it with no result.
     */
    private void showRecognizeFailedDialog() {
        new CommonDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(getString(R.string.drocr_recognize_title))
                .setDescription(getString(R.string.drocr_recognize_bankcard_content))
                .setButton(DialogInterface.BUTTON_NEGATIVE, R.string.drocr_cancel)
                .setButton(DialogInterface.BUTTON_NEUTRAL, R.string.drocr_recapture)
                .setClickListener((dialog, which) -> {
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        finish();
                    }
                })
                .create().show();
    }
}
