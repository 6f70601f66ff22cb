/*
 * Base screen that receives a deep-link intent, parses its query into a map and a LinkInfo, and
 * routes it. Links whose from parameter matches LinkInfo.appScheme go to DeepLinkDispatcher with
 * the host activity the subclass supplies. Other links, and links the dispatcher reports it cannot
 * handle, go to handleUnmatchedLink, and the screen finishes. Subclasses provide the layout, the
 * host activity and the unmatched-link handling.
 */
package com.solmero.android.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import unnamed.DeepLinkDispatcher;
import com.solmero.android.web.deeplink.DeepLinkUri;

public abstract class BaseDeepLinkActivity extends Activity {

    public static class LinkInfo {
        public static String appScheme = "app";

        private final long version;
        private final String action;
        private final String from;

        public LinkInfo(Map<String, String> params) {
            // Long.parseLong throws NumberFormatException for a missing version (null) as well as
            // for a non-numeric one such as version=abc; onCreate catches it and finishes.
            version = Long.parseLong(params.get("version"));
            action = params.get("action");
            from = params.get("from");
        }

        public String getFrom() {
            return from;
        }
    }

    protected LinkInfo linkInfo;
    protected String linkUrl;

    protected Map<String, String> queryParams;

    protected abstract void setContentLayout();

    protected abstract Activity getHostActivity();

    /**
     * 处理不是来自本APP，或者DeepLinkMapping中没有指定相应处理程序的链接
     */
    protected abstract void handleUnmatchedLink(String unmatchedUrl);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DeepLinkDispatcher.onActivityResult(getHostActivity(), requestCode, resultCode);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(R.style.DeepLinkActivityStyle);

        super.onCreate(savedInstanceState);
        setContentLayout();

        String scheme = getIntent().getScheme();
        linkUrl = getIntent().getDataString();

        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(linkUrl)) {
            Log.d("DeepLink", "链接格式不符合规范");
            finish();
        }

        try {
            queryParams = DeepLinkUri.parse(linkUrl);
            linkInfo = new LinkInfo(queryParams);
            // equalsIgnoreCase returns false for a null from, so a link without that parameter is
            // treated as unmatched; from=APP matches the default scheme.
            if (!LinkInfo.appScheme.equalsIgnoreCase(linkInfo.getFrom())) {
                Log.d("DeepLink", "不是来自本APP的跳转");
                handleUnmatchedLink(linkUrl);
                finish();
            } else {
                // When dispatch succeeds the screen is left open; onActivityResult forwards the
                // result to the dispatcher and then finishes it.
                if (!DeepLinkDispatcher.dispatch(getHostActivity(), queryParams)) {
                    Log.d("DeepLink", "未指定DeepLinkMapping");
                    handleUnmatchedLink(linkUrl);
                    finish();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d("DeepLink", "链接格式不符合规范");
            finish();
        }

    }

}
