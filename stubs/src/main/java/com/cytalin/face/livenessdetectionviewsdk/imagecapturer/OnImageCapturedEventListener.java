// A stand-in for the Cytalin liveness view SDK: hears the picture that CaptureImageFragment took.
package com.cytalin.face.livenessdetectionviewsdk.imagecapturer;

import com.cytalin.face.livenessdetectorsdk.utilities.algorithms.DetectedRect;

public interface OnImageCapturedEventListener {
    void OnImageCaptured(byte[] encryptedPkg, DetectedRect detectedRect);
}
