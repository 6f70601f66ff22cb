// A stand-in for the Cytalin face SDK: its logger, handing on to android.util.Log.
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void wtf(String tag, String message) {
        Log.wtf(tag, message);
    }
}
