package com.solmero.spsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import unnamed.WebAnalyzeCallback;

/**
 * 打开一个网页，页面加载完后注入脚本（&lt;script src=javascriptUrl&gt;）；脚本通过 JS 对象 WebAnalyze 报告结果：
 * fail(reason) 分析失败，finish() 分析结束。
 */
public class JavaScriptInjectWebView extends WebView {
    public static final String INTERFACE_NAME = "WebAnalyze";

    private String javascriptUrl;
    private WebAnalyzeCallback callback;

    public JavaScriptInjectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                inject();
            }
        });
    }

    public void loadAndInject(String webUrl, String javascriptUrl, WebAnalyzeCallback callback) {
        this.javascriptUrl = javascriptUrl;
        this.callback = callback;
        loadUrl(webUrl);
    }

    private void inject() {
        if (javascriptUrl == null) {
            return;
        }
        evaluateJavascript("var element = document.createElement('script');element.src="
                + JSONObject.quote(javascriptUrl) + ";document.body.appendChild(element)", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void fail(final String reason) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAnalyzeFailed(reason);
                    }
                }
            });
        }

        @JavascriptInterface
        public void finish() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.finishWithResult();
                    }
                }
            });
        }
    }
}
