// A stand-in for the Cytalin face SDK: a frame of the check before the liveness actions start.
package com.cytalin.face.livenessdetectorsdk.prestartvalidator.datatype;

public class PrestartDetectionFrame {
}
