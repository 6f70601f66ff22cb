// A stand-in for the Cytalin camera SDK: the camera preview whose frames go to the liveness detector.
// The detector is not here (see VerificationController), so the camera is not opened: the preview view
// stays empty and no frames are handed on.
package com.cytalin.camerasdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;

import com.cytalin.camerasdk.utils.CameraUtil;

public class PhotoModule {

    public void init(Activity activity, View previewView) {
        CameraUtil.sContext = activity;
    }

    public void setPlaneMode(boolean planeMode, boolean mirror) {
    }

    public void setPreviewDataCallback(Camera.PreviewCallback callback, Handler handler) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
