// A stand-in for the Cytalin liveness view SDK: the events of a liveness check, as the screen hears them.
package com.cytalin.face.livenessdetectionviewsdk.event_interface;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype.PrestartDetectionFrame;

public interface ViewUpdateEventHandlerIf {
    void onInitializeSucc();

    void onInitializeFail(Throwable throwable);

    void onPrestartSuccess(LivenessDetectionFrames storeFrames);

    void onPrestartFail(int errorType);

    void onPrestartFrameDetected(PrestartDetectionFrame storeFrame, int detectionFrameCount);

    void onActionChanged(int lastAction, int lastActionResult, int newAction, int actionIndex);

    void onFrameDetected(int currentStepIndex, int currentStep, int remainingStep, int remainingTime);

    void onLivenessSuccess(LivenessDetectionFrames storeFrames);

    void onLivenessFail(int errorCode, LivenessDetectionFrames storeFrames);
}
