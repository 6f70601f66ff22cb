package com.solmero.android.borrow.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * 借款人的网页：标题栏加带 JS 桥的 WebView。
 * intent 带页面地址、标题、hideTitleBar 和 isCaptureDataEnabled（由本页处理电话、短信、邮件、PDF 等链接）。
 */
public class BorrowerWebActivity extends BaseActivity {
    protected static final String EXTRA_TITLE = "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE";
    protected static final String EXTRA_LINK = "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK";

    protected BridgeWebView webView;
    protected boolean captureDataEnabled;

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, BorrowerWebActivity.class);
        intent.putExtra(EXTRA_LINK, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public boolean hideToolbar() {
        return getIntent().getBooleanExtra("hideTitleBar", false);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        captureDataEnabled = getIntent().getBooleanExtra("isCaptureDataEnabled", false);
        webView = findView(R.id.webView);
        CommonWebFragment.setupWebSettings(webView, this);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url) || shouldOverrideUrl(view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_LINK));
    }

    /**
     * https://closewindow 关闭页面
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (url.toLowerCase().startsWith("https://closewindow")) {
            finish();
            return true;
        }
        if (!captureDataEnabled) {
            return false;
        }
        String scheme = String.valueOf(Uri.parse(url).getScheme()).toLowerCase();
        if (scheme.equals("tel")) {
            WebUtils.callPhone(this, url);
        } else if (scheme.equals("sms") || scheme.equals("smsto") || scheme.equals("mailto") || scheme.equals("email")) {
            WebUtils.sendTo(this, url);
        } else if (scheme.startsWith("http")) {
            if (!url.contains(".pdf")) {
                return false;
            }
            WebUtils.openPdf(this, url);
        } else {
            WebUtils.openExternal(this, url);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
