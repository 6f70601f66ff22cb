/*
 * Handles deep links without showing a screen. A link with scheme drm-uloan, host web and path
 * /open opens its url query value in WebControllerActivity, and the activity finishes in every
 * case.
 */
package com.solmero.android.borrow.router;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.webview.WebControllerActivity;

public class RouterActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i.getData() != null) {
            Uri uri = i.getData();
            if (uri != null && "drm-uloan".equals(uri.getScheme())) {
                handleWebUri(uri);
            }
        }

        finish();
    }

    private void handleWebUri(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        if ("web".equals(host) && "/open".equals(path)) {
            String url = uri.getQueryParameter("url");
            String nav = uri.getQueryParameter("isNavHidden");
            String title = uri.getQueryParameter("title");
            // 只打开本应用H5站点下的页面
            if (url != null && url.startsWith(getString(R.string.HOMEPAGE_HOST))) {
                // Only the exact text "true" in isNavHidden hides the navigation bar; a missing or
                // different value keeps it shown. The title is null when the link has no title
                // parameter.
                WebControllerActivity.startPage(this, url, title, "true".equals(nav));
            }
        }
    }
}
