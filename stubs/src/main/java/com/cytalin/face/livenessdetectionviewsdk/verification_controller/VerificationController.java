// A stand-in for the Cytalin liveness view SDK: the controller that runs its liveness detector on the
// camera frames. The detector is a native engine that is not here, so initialization fails (reported
// through onInitializeFail on the given handler), as with the SDK on a device it can't run on; no
// check runs and no result is made up.
package com.cytalin.face.livenessdetectionviewsdk.verification_controller;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.cytalin.face.livenessdetectionviewsdk.event_interface.ViewUpdateEventHandlerIf;
import com.cytalin.face.livenessdetectorsdk.datatype.AccessInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.ImageProcessParameter;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;

public class VerificationController implements Camera.PreviewCallback {
    private final Handler handler;
    private final Runnable initialize;

    public VerificationController(AccessInfo accessInfo, Context context, ImageProcessParameter processParameter,
                                  LivenessDetectorConfig detectorConfig, ViewUpdateEventHandlerIf eventHandler, Handler handler) {
        this.handler = handler;
        this.initialize = () -> eventHandler.onInitializeFail(
                new UnsupportedOperationException("No liveness detector on this device"));
        handler.post(initialize);
    }

    /** 0 until a check has started; none starts here. */
    public int getCurrentStep() {
        return 0;
    }

    public void nextVerificationStep() {
        throw new IllegalStateException("The liveness detector is not initialized");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    public void uninit() {
        handler.removeCallbacks(initialize);
    }
}
