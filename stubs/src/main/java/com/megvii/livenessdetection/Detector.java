// A stand-in for the Megvii liveness detection SDK: the actions it asks of the user.
package com.megvii.livenessdetection;

public class Detector {
    public enum DetectionType {
        BLINK,
        MOUTH,
        POS_PITCH_UP,
        POS_PITCH_DOWN,
        POS_YAW,
        POS_YAW_LEFT,
        POS_YAW_RIGHT
    }
}
