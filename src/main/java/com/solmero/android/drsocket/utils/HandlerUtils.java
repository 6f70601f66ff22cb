/*
 * Shares one Handler bound to the main looper for posting work there.
 */
package com.solmero.android.drsocket.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
