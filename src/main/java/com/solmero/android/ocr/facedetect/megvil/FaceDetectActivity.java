/*
 * Runs one liveness check with the MegLiveManager singleton and hands its outcome back to the
 * calling activity. On creation it raises the audio volume, reads FaceDetectOptions from the
 * launching intent and calls preDetect, passing itself as the PreCallback. When preparation
 * succeeds, onPreFinish calls startDetect with itself as the DetectCallback, so the final outcome
 * arrives in onDetectFinish. Both the failed-preparation path and the finished-detection path pack
 * errorCode and errorMessage into a JSON string, set the activity result and call finish.
 * onDestroy restores the volume that was raised at startup.
 */
package com.solmero.android.ocr.facedetect.megvil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solmero.android.ocr.facedetect.FaceDetectHelper;
import com.solmero.android.ocr.facedetect.FaceDetectOptions;
import com.solmero.android.ocr.facedetect.utils.AudioHelper;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Megvil face detect activity.
 */

public class FaceDetectActivity extends AppCompatActivity implements DetectCallback,
        PreCallback {

    // Megvil service url.
    private static final String MEGVIL_HOST_URL = "https://api.megvii.com";

    // Hide the logo.
    private static final String ADVANCED_OPTION_LOGO_HIDE = "a780006ed6bf618e956e97b5e5d4396e";

    // The megvil ok result code.
    private static final int DETECT_RESULT_CODE_SUCCESS = 1000;

    // Megvil face detect manager.
    private MegLiveManager megLiveManager;

    /**
     * Comes from a static getter on FaceDetectHelper and may be null, so every callback checks it
     * before calling it.
     */
    private FaceDetectHelper.FaceDetectMegvilListener faceDetectMegvilListener;

    /**
     * If the intent holds no options under this key, preDetect is never called and no detection
     * starts.
     */
    private FaceDetectOptions detectOptions;

    private AudioHelper audioHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        // Raises the volume here; onDestroy puts it back through the same helper, which relies on
        // init having run first.
        audioHelper = new AudioHelper(this);
        audioHelper.adjustVolume();

        megLiveManager = MegLiveManager.getInstance();

        faceDetectMegvilListener = FaceDetectHelper.getFaceDetectMegvilListener();

        Intent intent = getIntent();

        detectOptions = intent.getParcelableExtra("extra_detect_options");

        if (detectOptions != null) {
            // Set the language.
            String token = detectOptions.getBizToken();

            String language = detectOptions.getLanguage();

            // An empty language string is sent to preDetect as null rather than as "".
            if (TextUtils.isEmpty(language)) {
                language = null;
            }

            String pkgName = detectOptions.getPkgName();
            // The manifest package is set only when a non-empty package name was supplied.
            if (!TextUtils.isEmpty(pkgName)) {
                megLiveManager.setManifestPack(this, pkgName);
            }

            HashMap<String, Object> advanceMap = new HashMap<>();
            advanceMap.put("advanced_option", ADVANCED_OPTION_LOGO_HIDE);

            // Because this activity is passed as the PreCallback, onPreStart and onPreFinish
            // report the progress of this call.
            megLiveManager.preDetect(this, token, language, MEGVIL_HOST_URL, advanceMap, this);
        }

    }

    @Override
    public void onPreStart() {
        if (faceDetectMegvilListener != null) {
            // The start of preparation is reported to the listener through onDetectFinished.
            faceDetectMegvilListener.onDetectFinished();
        }
    }

    @Override
    public void onPreFinish(String token, int resultCode, String message) {
        if (faceDetectMegvilListener != null) {
            faceDetectMegvilListener.onDetectResult(token, resultCode, message);
        }

        // Only code 1000 moves on to the actual detection. Any other code ends the activity at
        // once with RESULT_CANCELED.
        if (resultCode == DETECT_RESULT_CODE_SUCCESS) {
            megLiveManager.setVerticalDetectionType(0);
            megLiveManager.startDetect(this);
        } else {
            // This failure result carries no token or SDK data extras, only the JSON result
            // string.
            handleFailedResult(resultCode, message);
        }
    }

    @Override
    public void onDetectFinish(String token, int errorCode, String errorMessage, String sdkInfo) {
        handleResult(token, errorCode, errorMessage, sdkInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        audioHelper.restoreVolume();
    }

    /**
     * Puts the token and sdkInfo next to the JSON string. For example, errorCode 1000 gives
     * RESULT_OK, and every other code gives RESULT_CANCELED with the same extras.
     */
    private void handleResult(String token, int errorCode, String errorMessage, String sdkInfo) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("errorCode", errorCode);
            resultObject.put("errorMessage", errorMessage);

            Intent data = new Intent();
            data.putExtra("extra_megvil_face_detect_result", resultObject.toString());
            data.putExtra("extra_megvil_face_detect_token", token);
            data.putExtra("extra_megvil_face_detect_data", sdkInfo);

            if (errorCode == DETECT_RESULT_CODE_SUCCESS) {
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED, data);
            }

            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when preparation fails, before any token or SDK data exists, so only the error code
     * and message are returned.
     */
    private void handleFailedResult(int errorCode, String errorMessage) {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("errorCode", errorCode);
            resultObject.put("errorMessage", errorMessage);

            Intent data = new Intent();
            data.putExtra("extra_megvil_face_detect_result", resultObject.toString());

            setResult(RESULT_CANCELED, data);

            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
