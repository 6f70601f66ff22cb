/*
 * Holds process-wide WebView settings in static fields: a refresh header built once and reused,
 * and a pull-to-refresh switch that starts off.
 */
package com.solmero.android.web;

import android.content.Context;

import com.solmero.android.web.refresh.DefaultRefreshHeader;
import com.solmero.android.web.refresh.IRefreshHeader;

/**
 * 控制WebView属性
 *
 */

public class WebController {

    /**
     * 全局缓存的刷新头
     */
    private static IRefreshHeader refreshHeader;

    public static IRefreshHeader getRefreshHeader(Context context) {
        if (refreshHeader == null) {
            // Only the first caller's context is used to build the header, and later contexts are
            // ignored.
            refreshHeader = new DefaultRefreshHeader(context);
        }
        return refreshHeader;
    }

    private static boolean refreshEnabled;

    /**
     * 是否允许下拉刷新
     * @return true 允许
     */
    public static boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * 设置是否允许刷新
     * @param enable true 允许
     */
    public static void setRefreshEnabled(boolean enable) {
        // Nothing in this class reads the flag, so callers must check isRefreshEnabled themselves.
        refreshEnabled = enable;
    }

}
