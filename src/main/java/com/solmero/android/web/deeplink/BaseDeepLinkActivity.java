/*
 * An abstract activity that receives deep link intents, parses the query of the incoming URI and
 * hands it to an annotated method on the subclass. A link is dispatched only when its "from"
 * parameter equals "app", ignoring case; any other source, or an action with no matching method,
 * goes to onDeepLinkUnmatched and the activity finishes. A result that comes back from a launched
 * activity is routed to a method whose requestCode and resultCode match, and then the activity
 * finishes.
 */
package com.solmero.android.web.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.web.R;

import java.util.Map;

public abstract class BaseDeepLinkActivity extends AppCompatActivity {
    private static final String TAG = "BaseDeepLink";

    protected String uri;
    protected Map<String,String> params;
    protected BaseInfo baseInfo;

    protected abstract Activity getActivity();
    protected abstract void onDeepLinkUnmatched(String uri);
    protected abstract void initLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that it applies when the window is
        // created.
        setTheme(R.style.DRWebDeepLinkStyle);
        super.onCreate(savedInstanceState);
        initLayout();
        // 获取外部传入的数据
        String scheme = getIntent().getScheme();
        uri = getIntent().getDataString();
        if(TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uri)) {
            Log.e(TAG, getString(R.string.drweb_checkUriFormat));
            finish();
        }

        try {
            // 解析请求参数
            params = DeepLinkUri.parse(uri);
            // Long.parseLong throws NumberFormatException when "version" is missing or not a
            // number, and that exception is caught below.
            baseInfo = new BaseInfo(params);
            if(BaseInfo.SOURCE_APP.equalsIgnoreCase(baseInfo.getFrom())) {
                // 跳转分发
                if(!DeepLink.dispatchMapping(getActivity(), params)) {
                    Log.d(TAG, "Please set DeepLinkMapping");
                    onDeepLinkUnmatched(uri);
                    finish();
                }
            } else {
                Log.e("DeepLink", "not come from app");
                onDeepLinkUnmatched(uri);
                finish();
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes even when no method matches the returned codes.
        DeepLink.dispatchResult(getActivity(), requestCode, resultCode);
        finish();
    }

    /**
     * Holds the version, action and source parameters that every deep link carries, read straight
     * from the parsed query map.
     */
    public static class BaseInfo {
        public static String SOURCE_APP = "app";
        private final long version;
        private final String action;
        private final String from;

        public BaseInfo(Map<String,String> params) {
            version = Long.parseLong(params.get("version"));
            action = params.get("action");
            from = params.get("from");
        }

        public String getFrom() { return from; }
    }

    public static final class Params {
    }
}
