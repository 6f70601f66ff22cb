package com.solmero.android.drsocket.utils;

// logging is disabled in this build
public class Logger {
    public static void logInfo(String tag, String s) {
    }

    public static void logWarning(String tag, String s) {
    }
}
