package com.solmero.android.downloader.util;

import android.util.Log;

import com.solmero.android.downloader.Config;

/**
 * 下载器的日志，仅在Config开启调试时输出
 */
public class LogUtil {
    public static void log(String message) {
        if (Config.getInstance().getDebug()) {
            Log.d("Downloader", message);
        }
    }
}
