// A stand-in for the Cytalin face SDK: where a face or card was found in a picture.
package com.cytalin.face.livenessdetectorsdk.utilities.algorithms;

import android.graphics.Rect;

public class DetectedRect {
    public Rect rect;
}
