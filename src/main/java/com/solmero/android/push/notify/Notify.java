package com.solmero.android.push.notify;

/**
 * 一条通知：构建并显示
 */
public interface Notify {
    void show();
}
