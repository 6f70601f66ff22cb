/*
 * Hosts a WebFragment for a link, title and optional POST body, which are passed as Intent extras
 * and read back once when the view is built.
 */
package com.solmero.android.borrow.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;

/**
 * WebView Activity.
 *
 * @see WebFragment
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    /**
     * 参数：Link
     */
    private static final String PA_LINK = "PARAMS_LINK";

    /**
     * 参数：标题
     */
    private static final String PA_TITLE = "PARAMS_TITLE";

    /**
     * 参数：Post Data，如果存在，则通过Post方式加载页面
     */
    private static final String PA_DATA = "PARAMS_DATA";

    /**
     * 跳转到Web页面显示Link的页面
     */
    public static void launch(Context context, String link, String title, String data) {
        // The three extras are passed unchanged to WebFragment.newInstance, which turns them into
        // fragment arguments.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(PA_LINK, link);
        intent.putExtra(PA_TITLE, title);
        intent.putExtra(PA_DATA, data);

        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Only adds the fragment here; the page itself loads in WebFragment.initView.
        addWebFragment();
    }

    /**
     * WebView Fragment
     */
    private void addWebFragment() {
        Intent intent = getIntent();
        // When the activity is recreated, the fragment manager restores fragments it already held
        // under this tag. A new fragment is added only when none is found, so two WebViews never
        // stack in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag");
        if (fragment == null) {
            fragment = WebFragment.newInstance(intent.getStringExtra(PA_LINK),
                    intent.getStringExtra(PA_TITLE),
                    intent.getStringExtra(PA_DATA));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, "tag");
            transaction.commit();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }
}
