// A stand-in for the Cytalin face SDK: how camera frames are prepared for its detector.
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class ImageProcessParameter {
    public final boolean resized;
    public final float contrastGainAlpha;
    public final float brightnessGainBeta;
    public final int orientation;

    public ImageProcessParameter(boolean resized, float contrastGainAlpha, float brightnessGainBeta, int orientation) {
        this.resized = resized;
        this.contrastGainAlpha = contrastGainAlpha;
        this.brightnessGainBeta = brightnessGainBeta;
        this.orientation = orientation;
    }
}
