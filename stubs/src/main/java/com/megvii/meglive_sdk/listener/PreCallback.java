// A stand-in for the Megvii MegLive SDK: the callback of the preparation step.
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
