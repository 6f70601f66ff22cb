package com.solmero.android.downloader.util;

import com.solmero.android.downloader.Config;

/**
 * 进度通知的节流：两次通知至少间隔Config的progressInterval
 */
public class TimeInterval {
    private static final TimeInterval instance = new TimeInterval();
    private long last;

    public static TimeInterval getInstance() {
        return instance;
    }

    public synchronized boolean isIntervalPassed() {
        long now = System.currentTimeMillis();
        if (now - last >= Config.getInstance().getProgressInterval()) {
            last = now;
            return true;
        }
        return false;
    }
}
