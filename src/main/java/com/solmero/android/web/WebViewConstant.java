package com.solmero.android.web;

/**
 * 常量类
 */

public class WebViewConstant {
}
