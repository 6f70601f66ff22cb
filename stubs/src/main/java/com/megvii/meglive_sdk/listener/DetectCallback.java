// A stand-in for the Megvii MegLive SDK: the callback of the liveness detection.
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
