/*
 * Liveness-check screen built on an OCR liveness detection activity that returns a saved face
 * image to its caller. onCreate registers access credentials and prepares a cache folder, and a
 * successful SDK initialization starts detection. When detection succeeds, the full verification
 * package is written as a JPEG under that folder, and its path is returned with RESULT_OK under
 * extra_face_detect_file. Initialization failure, liveness failure, an empty package and a failed
 * save all just finish, which reports RESULT_CANCELED.
 */
package com.solmero.android.ocr.facedetect.minshi;

import android.app.Dialog;
import android.os.Bundle;

import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.solmero.android.ocr.utils.DialogUtils;

import java.io.File;

import mafia.activities.OcrLivenessDetectionMainActivity;

import unnamed.ResultCallback;
import unnamed.ImageSaver;

public class FaceDetectActivity extends OcrLivenessDetectionMainActivity {
    private Dialog progressDialog;
    private String cachePath;
    private boolean resultReturned = false;

    private void createCacheDir() {
        // Files go to ocr_facedetect_cache inside the app cache directory; the folder is created
        // once and then reused.
        File cacheFile = new File(getCacheDir(), "ocr_facedetect_cache");
        if (!cacheFile.exists()) {
            cacheFile.mkdir();
        }

        cachePath = cacheFile.getAbsolutePath();
    }

    @Override
    public void finish() {
        // Any finish that has not already set a result reports RESULT_CANCELED; the save callback
        // sets resultReturned first, so its RESULT_OK is kept.
        if (!resultReturned) {
            setResult(RESULT_CANCELED, getIntent());
            resultReturned = false;
        }
        super.finish();
    }

    @Override
    public void onActionChanged(int actionType, int actionIndex, int verificationNumber, int detectionPhase) {
        super.onActionChanged(actionType, actionIndex, verificationNumber, detectionPhase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Access credentials go to the shared AccessInfo instance before any detection starts.
        AccessInfo.getInstance().setAccessInfo("ACCESS_ID_PLACEHOLDER", "ACCESS_KEY_PLACEHOLDER");
        createCacheDir();
    }

    @Override
    public void onInitializeFail(Throwable e) {
        super.onInitializeFail(e);
        finish();
    }

    @Override
    public void onInitializeSucc() {
        super.onInitializeSucc();
        super.startDetection();
    }

    @Override
    public void onLivenessFail(int failReason, LivenessDetectionFrames frames) {
        super.onLivenessFail(failReason, frames);
        finish();
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames frames) {
        super.onLivenessSuccess(frames);

        // Only a non-empty verificationPackageFull is saved; a null frames object or an empty
        // array finishes as cancelled.
        if (frames != null && frames.verificationPackageFull != null && frames.verificationPackageFull.length > 0) {
            progressDialog = DialogUtils.showLoadingDialog(this, getString(R.string.processing));

            // The file name carries the current time in milliseconds, so a time of 123 gives
            // face_detect_123.jpg and checks made in different milliseconds get separate files.
            ImageSaver.save(frames.verificationPackageFull,
                    cachePath + File.separator + "face_detect_" + System.currentTimeMillis() + ".jpg",
                    new ResultCallback<String>() {
                        @Override
                        public void onResult(String savedPath) {
                            resultReturned = true;
                            DialogUtils.dismissLoadingDialog(progressDialog);
                            getIntent().putExtra("extra_face_detect_file", savedPath);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    },
                    new ResultCallback<Throwable>() {
                        @Override
                        public void onResult(Throwable throwable) {
                            // resultReturned stays false here, so finish reports RESULT_CANCELED.
                            DialogUtils.dismissLoadingDialog(progressDialog);
                            finish();
                        }
                    });
        } else {
            finish();
        }
    }
}
