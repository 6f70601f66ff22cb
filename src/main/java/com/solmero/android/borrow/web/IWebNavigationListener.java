/*
 * Callbacks that let a host follow page loads and claim urls; if shouldOverrideUrl returns true,
 * the fragment skips its own url handling.
 */
package com.solmero.android.borrow.web;

import android.webkit.WebView;

import org.json.JSONObject;

public interface IWebNavigationListener {
    void onNavigationUpdated();
    void onPageStarted(String url);
    void onPageFinished(String url);
    void onNativeResult(JSONObject data);
    void onNativeCall(JSONObject data);
    boolean shouldOverrideUrl(WebView webView, String url);
}
