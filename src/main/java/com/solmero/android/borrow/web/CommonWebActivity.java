package com.solmero.android.borrow.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * 内置H5页面：标题栏加 CommonWebFragment。页面地址和标题来自 intent 的 link、title（和 postData）。
 * 子类用 createWebFragment() 换页面，页面的原生调用经 IWebNavigationListener 和 IopenNewPage 到这里。
 */
public class CommonWebActivity extends BaseActivity implements IWebNavigationListener, WebJsHelper.IopenNewPage {

    protected CommonWebFragment webFragment;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_web;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        showWebFragment();
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    public CommonWebFragment createWebFragment() {
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setNavigationListener(this);
        fragment.setOpenNewPageListener(this);
        return fragment;
    }

    public void showWebFragment() {
        if (webFragment == null) {
            webFragment = createWebFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (webFragment != null && webFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void handleJsOpenPage(JSONObject data, CallBackFunction function) {
        start(this, data.optString("url"), "");
    }

    @Override
    public void onNavigationUpdated() {
        invalidateOptionsMenu();
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onNativeResult(JSONObject data) {
    }

    @Override
    public void onNativeCall(JSONObject data) {
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        return false;
    }
}
