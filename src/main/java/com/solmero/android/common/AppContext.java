package com.solmero.android.common;

import android.content.Context;

/**
 * 全局的Application Context和调试开关。
 */
public class AppContext {
    private static Context context;
    private static boolean debug;

    public static void init(Context context, boolean debug) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContext.debug = debug;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }
}
