package com.misaza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个 Hero 页面：在 WebView 中打开参数 url（相对地址接在首页地址后）。页面以 hero://<JSON> 发出的命令交给所在
 * Activity 的 on(JSONObject)；页面加载完后通知 Activity（{common:{event:'finish'}}）并广播 finishLoading。
 */
public class HeroFragment extends Fragment {
    public static final String TAG = "HeroFragment";
    private static final String SCHEME = "hero://";

    private WebView webView;

    public static HeroFragment newInstance(String url) {
        HeroFragment fragment = new HeroFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        HeroApplication app = HeroApplication.getInstance();
        if (app != null) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + app.getAppName());
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(SCHEME)) {
                    onCommand(url.substring(SCHEME.length()));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    dispatch(new JSONObject("{common:{event:'finish'}}"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getContext() != null) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("finishLoading"));
                }
            }
        });
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http") && app != null) {
                url = app.getHomeUrl() + url;
            }
            webView.loadUrl(url);
        }
        return webView;
    }

    private void onCommand(String encoded) {
        try {
            dispatch(new JSONObject(URLDecoder.decode(encoded, "UTF-8")));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(JSONObject command) throws JSONException {
        if (getActivity() instanceof HeroActivity) {
            ((HeroActivity) getActivity()).on(command);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showProgressDialog(ProgressDialog dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 提示框：title 为空时不显示标题
     */
    public static AlertDialog.Builder createAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }
}
