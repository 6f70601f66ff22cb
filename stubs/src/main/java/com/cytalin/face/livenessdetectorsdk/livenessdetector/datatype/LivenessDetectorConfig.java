// A stand-in for the Cytalin face SDK: the settings of a liveness check.
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectorConfig {
    public int totalActions;
    private int predefinedConfig = -1;

    public void usePredefinedConfig(int level) {
        this.predefinedConfig = level;
    }

    public void validate() throws Exception {
        if (predefinedConfig < 0) {
            throw new IllegalStateException("No predefined config chosen");
        }
        if (totalActions < 1) {
            throw new IllegalArgumentException("totalActions must be at least 1: " + totalActions);
        }
    }
}
