/*
 * Deep-link entry activity that hands itself to BaseDeepLinkActivity as the host and shows no
 * layout of its own.
 */
package com.solmero.speedloan;

import android.app.Activity;

import com.solmero.android.deeplink.BaseDeepLinkActivity;

public class DeepLinkActivity extends BaseDeepLinkActivity {
    @Override
    protected Activity getHostActivity() {
        return this;
    }

    @Override
    protected void setContentLayout() {
        // do not set content layout
    }

    @Override
    protected void handleUnmatchedLink(String dataString) {
        if (dataString.contains("from=app")) {
        }
    }
}
