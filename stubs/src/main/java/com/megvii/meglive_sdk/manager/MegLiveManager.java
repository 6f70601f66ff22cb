// A stand-in for the Megvii MegLive SDK. Its preparation fetches the check's settings for the biz token
// from Megvii's server, and the check itself runs Megvii's engine on the camera; neither is to be had
// here. So preparation ends, on the main thread, with the SDK's network error for the given token, and
// a detection started anyway ends the same way. Only Megvii's server decides a pass; nothing here does.
package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

import java.util.HashMap;

public class MegLiveManager {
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
            callback.onPreFinish(bizToken, NETWORK_ERROR, NETWORK_ERROR_MESSAGE);
        });
    }

    public void setVerticalDetectionType(int type) {
    }

    public void startDetect(DetectCallback callback) {
        String bizToken = token;
        handler.post(() -> callback.onDetectFinish(bizToken, NETWORK_ERROR, NETWORK_ERROR_MESSAGE, null));
    }
}
