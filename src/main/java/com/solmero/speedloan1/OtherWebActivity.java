/*
 * Opens H5 pages in new instances of this activity. Link, title, local data, a show-close flag and
 * an optional block URL travel as intent extras, and createWebFragment rebuilds a
 * CommonWebFragment from the link, title and data. Pages ask for navigation through
 * handleJsOpenPage, where the "type" field chooses a block-URL page, TxxyActivity or a plain page.
 */
package com.solmero.speedloan1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solmero.android.borrow.web.CommonWebActivity;
import com.solmero.android.borrow.web.CommonWebFragment;
import com.solmero.android.borrow.web.TxxyActivity;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

/**
 * H5之间的相互跳转
 */

@SuppressLint("SetJavaScriptEnabled")
public class OtherWebActivity extends CommonWebActivity{

    public static void startPage(Context context, String url) {
        // A plain page gets an empty title and data and no block URL.
        startPageWithParams(context, url, "", "", null);
    }

    public static void startPageWithParams(Context context, String url, String title, String data, String blockUrl) {
        Intent intent = new Intent(context, OtherWebActivity.class);

        //H5链接
        intent.putExtra("PARAMS_LINK", url);
        //webview标题
        intent.putExtra("PARAMS_TITLE", title);
        //webview本地数据
        intent.putExtra("PARAMS_DATA", data);
        //页面是否需要关闭
        intent.putExtra("PARAMS_SHOW_CLOSE", true);
        // The block URL extra is added only when non-empty, so null and "" both leave it out.
        if (!TextUtils.isEmpty(blockUrl)) {
            intent.putExtra("PARAMS_BLOCKURL", blockUrl);

        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void handleJsOpenPage(JSONObject data, CallBackFunction function) {
        try {
            // optString gives "" for missing fields, so a missing or unknown type falls through to
            // startPage. Exceptions are printed and swallowed, and the callback is never invoked.
            String url = data.optString("url");
            String openType = data.optString("type");
             if ("blockUrlAction".equals(openType)) {
                String blockUrl = data.optString("blockUrl");
                // The local data argument is null on this path, unlike startPage which passes "".
                startPageWithParams(this, url, "",null, blockUrl);
            } else if ("TXCredit".equals(openType)) {
                TxxyActivity.startWithUrl(this,url);
            } else {
                startPage(this, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommonWebFragment createWebFragment() {
        Intent intent = getIntent();
        // Reads the extras written by startPageWithParams. A missing extra reaches newInstance as
        // null.
        CommonWebFragment fragment = CommonWebFragment.newInstance(intent.getStringExtra("PARAMS_LINK"),
                intent.getStringExtra("PARAMS_TITLE"), intent.getStringExtra("PARAMS_DATA"));
        fragment.setNavigationListener(this);
        fragment.setOpenNewPageListener(this);
        return fragment;
    }
}
