// A stand-in for the Cytalin camera SDK: its shared state, the context of the screen that uses it.
package com.cytalin.camerasdk.utils;

import android.content.Context;

public class CameraUtil {
    public static Context sContext;
}
