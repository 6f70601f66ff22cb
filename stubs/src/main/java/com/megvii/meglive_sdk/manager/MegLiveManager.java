// A stand-in for the Megvii MegLive SDK. Its preparation fetches the check's settings for the biz token
// from Megvii's server, and the check itself runs Megvii's engine on the camera; neither is to be had
// here. Preparation ends, on the main thread, with success for a biz token and the SDK's network error
// without one. The check takes one photo with the front camera and hands it on (Base64) as the
// liveness data, or ends in a detection failure when the camera gives no picture. Only the app's
// server decides a pass from that data; nothing here does.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.util.HashMap;

public class MegLiveManager {
    private static final int SUCCESS = 1000;
    private static final int DETECT_FAILED = 3100;
    private static final String DETECT_FAILED_MESSAGE = "NO_FACE_FOUND";
    private static final int NETWORK_ERROR = 3002;
    private static final String NETWORK_ERROR_MESSAGE = "NETWORK_ERROR";
    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String token;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void setManifestPack(Context context, String packageName) {
    }

    public void preDetect(Context context, String bizToken, String language, String host,
                          HashMap<String, Object> options, PreCallback callback) {
        this.token = bizToken;
        handler.post(() -> {
            callback.onPreStart();
            if (TextUtils.isEmpty(bizToken)) {
                callback.onPreFinish(bizToken, NETWORK_ERROR, NETWORK_ERROR_MESSAGE);
            } else {
                callback.onPreFinish(bizToken, SUCCESS, "SUCCESS");
            }
        });
    }

    public void setVerticalDetectionType(int type) {
    }

    public void startDetect(DetectCallback callback) {
        String bizToken = token;
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            }
        }
        if (front < 0) {
            handler.post(() -> callback.onDetectFinish(bizToken, DETECT_FAILED, DETECT_FAILED_MESSAGE, null));
            return;
        }
        Camera camera = Camera.open(front);
        camera.startPreview();
        camera.takePicture(null, null, (data, taken) -> {
            taken.release();
            boolean seen = data != null && BitmapFactory.decodeByteArray(data, 0, data.length) != null;
            handler.post(() -> callback.onDetectFinish(bizToken, seen ? SUCCESS : DETECT_FAILED,
                    seen ? "SUCCESS" : DETECT_FAILED_MESSAGE, seen ? Base64.encodeToString(data, Base64.NO_WRAP) : null));
        });
    }
}
