// A stand-in for the Baidu location SDK: its sensor-fusion engine (native code in the SDK). It is not
// here, so isEnabled() answers false, as the SDK does on a device where the engine can't run.
package com.baidu.location.indoor.mapversion;

public class SensorFusion {

    public static boolean isEnabled() {
        return false;
    }

    /** The fused heading in degrees; NaN, since there is no engine. */
    public static double[] getHeading() {
        return new double[] {Double.NaN};
    }

    public static void addSensorData(int type, float[] values, long timestamp) {
    }

    public static void release() {
    }
}
