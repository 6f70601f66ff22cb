// A stand-in for the Cytalin face SDK: the frames of a liveness check, packed for its verification
// service.
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public byte[] verificationPackageFull;
}
