package com.solmero.android.router.utils;

/**
 * 静态常量定义
 */
public class Constants {
    /**
     * 发通知的ACTION
     */
    public static final String ROUTER_ACTION = "android.intent.action.drrouter";
}
