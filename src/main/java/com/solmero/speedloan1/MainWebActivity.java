/*
 * Hosts the main H5 page in one shared BridgeWebView and home CommonWebFragment kept in static
 * fields. getHomeFragment creates them lazily and starts loading the home URL, and onDestroy tears
 * them down. onCreate dims the window, builds or reuses the shared fragment, points the view's
 * MutableContextWrapper at this activity and clears login state before calling super.onCreate.
 * initView hides the content, and after a 2-second timer progressHandler steps the window alpha
 * down and then reveals it. Pages drive the left nav icon and the hotline menu item through
 * onNativeCall. Missing upgrade permissions lead to a runtime request or the system settings
 * screen, and onActivityResult then restarts the download.
 */
package com.solmero.speedloan1;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.main.PrivacyActivity;
import com.solmero.android.borrow.util.CookieUtils;
import com.solmero.android.borrow.util.ShumengUtils;
import com.solmero.android.borrow.web.CommonWebFragment;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.foxtalk.LaunchOptions;
import com.solmero.android.foxtalk.Launcher;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.push.DRPush;
import com.solmero.android.upgrade.controller.UpgradeManager;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 主界面：内置H5
 */
public class MainWebActivity extends OtherWebActivity {

    /**
     * Shared by every MainWebActivity instance. Its context is a MutableContextWrapper so the view
     * can be rebased onto whichever activity currently shows it.
     */
    private static volatile BridgeWebView webView;
    private static volatile CommonWebFragment homeFragment;

    /**
     * The fragment is built only while the static field is null. It joins the host and home-path
     * strings, attaches the shared web view and starts the load at once. WelcomeActivity calls
     * this in its onCreate, so the home page begins loading during the splash. Being static
     * synchronized, it shares the class lock with getWebView, so two racing first calls cannot
     * create two fragments.
     */
    public static synchronized CommonWebFragment getHomeFragment(Context context) {
        if (homeFragment == null) {
            String url = context.getResources().getString(R.string.HOMEPAGE_HOST) + context.getString(R.string.h5app_home_page_url);
            homeFragment = CommonWebFragment.newInstance(url, "", null);
            homeFragment.attachWebView(context, getWebView(context), false);
            WebView myWebView = getWebView(context);
            myWebView.loadUrl(url);
            // GrowingIO tracking of the page load
            boolean tracked = false;
            // The two isRightClass checks run in order. The tracked flag stops the second branch
            // from reporting the same load again when the first already matched.
            if (VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView", "loadUrl", "(Ljava/lang/String;)V",
                    "com/tencent/smtt/sdk/WebView")) {
                VdsAgent.loadUrl(myWebView, url);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/github/lzyzsd/jsbridge/BridgeWebView", "loadUrl",
                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                VdsAgent.loadUrl(myWebView, url);
            }
        }
        return homeFragment;
    }

    /**
     * Created once. The view keeps the first caller's context until MainWebActivity.onCreate
     * swaps in its own, which it keeps until onDestroy clears it.
     */
    public static synchronized BridgeWebView getWebView(Context context) {
        if (webView == null) {
            // Wrapping the first caller's context lets MainWebActivity.onCreate later rebase it
            // with setBaseContext. Without the wrapper, that cast would fail.
            webView = new BridgeWebView(new MutableContextWrapper(context));
        }
        return webView;
    }

    /**
     * Does nothing on null. Otherwise it drops the download listener and both clients, blanks the
     * page and clears history, cache and child views before destroy. The destroyed instance must
     * not be handed out again, which is why onDestroy also nulls the static fields.
     */
    public static void releaseWebView(WebView webView) {
        if (webView != null) {

            webView.setDownloadListener(null);
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            if (VdsAgent.isRightClass("android/webkit/WebView", "setWebChromeClient",
                    "(Landroid/webkit/WebChromeClient;)V", "android/webkit/WebView")) {
                VdsAgent.setWebChromeClient(webView, null);
            }

            // Loading about:blank replaces the current page's content before history and cache are
            // cleared and the view is destroyed.
            webView.loadUrl("about:blank");
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl(webView, "about:blank");
            }
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();

            webView.destroy();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window starts dimmed. progressHandler clears this flag when the fade finishes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Order matters: the fragment and view must exist before the wrapper is rebased. After
        // setBaseContext, the view's context calls reach this activity rather than the context
        // that first created it, such as WelcomeActivity.
        getHomeFragment(this);
        ((MutableContextWrapper) getWebView(this).getContext()).setBaseContext(this);
        // Removes the Authorization header and both cookie stores, so each start of the main
        // screen begins logged out.
        logout();
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the alpha of the whole window. The fade ends by setting it to 0.99f.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs the splash fade. Each message carries a Float alpha. While the value is above 0.1, it
     * is applied and a new message 0.05 lower is sent after 50 ms. Starting from 1.0 (1.0, 0.95,
     * 0.9, …), this takes roughly eighteen or nineteen steps, just under a second, before the else
     * branch runs.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float f = (float) msg.obj;

            if (f > 0.1) {
                setWindowAlpha((Float) msg.obj);
                Message message = obtainMessage();

                message.obj = f - 0.05f;
                sendMessageDelayed(message, 50);
            } else {
                // Final step: shows the toolbar and container, sets alpha to 0.99 and removes the
                // dim flag and window background. It then shows the privacy screen if needed and
                // fades the container's parent in from 0 to 1.
                toolbar.setVisibility(View.VISIBLE);
                findView(R.id.container).setVisibility(View.VISIBLE);
                setWindowAlpha(0.99f);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setBackgroundDrawable(null);
                getWindow().setBackgroundDrawableResource(R.color.transparent);
                PrivacyActivity.showPrivacyIfNeeded(MainWebActivity.this);

                AlphaAnimation animation = new AlphaAnimation(0.f, 1.f);
                // 2 * 1000 + 1000 gives a 3000 ms fade-in.
                animation.setDuration(2 * 1000 + 1000);
                ((View)findView(R.id.container).getParent()).startAnimation(animation);

            }

        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        // The hotline item stays hidden until a page sends "services" through onNativeCall. The
        // left nav starts as the user-center type.
        servicesEnabled = false;
        leftNavType = LeftNavType.USER;
        setupToolbar();
        showWebFragment();
        DRPush.getInstance().onAppStart(this);
        checkUpgrade();
        //初始化数盟
        initShumeng("");
        // Toolbar and container stay invisible until progressHandler's last step makes them
        // visible.
        toolbar.setVisibility(View.INVISIBLE);
        findView(R.id.container).setVisibility(View.INVISIBLE);

        // Fires once after 2000 ms on the main thread. onSplashDelay then sends the first fade
        // message with alpha 1.0.
        splashDisposable = Flowable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onSplashDelay);
        addDisposable(splashDisposable);
    }

    private void onSplashDelay(Long aLong) throws Exception {
        Message message = progressHandler.obtainMessage();
        message.obj = 1.f;
        progressHandler.sendMessage(message);

    }

    private void initShumeng(String value) {
        // Passes an empty value to ShumengUtils.
        ShumengUtils.fetchShumengIdAsync(getApplicationContext(), value);
    }

    /**
     * 控制menu的显示/隐藏
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // servicesEnabled comes from the "right" value in onNativeCall, which calls
        // invalidateOptionsMenu so this runs again.
        if (servicesEnabled) {
            // enabled
            menu.findItem(R.id.menu_item_hotline).setVisible(true);
        } else {
            menu.findItem(R.id.menu_item_hotline).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Instrumented
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The VdsAgent calls bracket the handling: one reports the selected item, the other
        // reports super's result.
        VdsAgent.onOptionsItemSelected(this,item);
        if (item.getItemId() == R.id.menu_item_hotline) {
            // Only the hotline item opens chat. The last argument is the device as
            // "manufacturer:model". Every item still falls through to super.
            Launcher.startChat(this, new LaunchOptions(true, 1L, 0, getResources().getString(R.string.drchat_config_moduleid),
                    getResources().getString(R.string.drchat_config_appname), "MainWebActivity", Build.MANUFACTURER + ":" + Build.MODEL));
        }
        boolean ret = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(ret));
        return ret;
    }

    private void setupToolbar() {
        updateNavIcon(leftNavType);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first. Only when it reports nothing handled does the
        // double-press exit logic run. If webFragment is null, back is ignored.
        if (webFragment != null && !webFragment.handleBackPress()) {
            exitOnDoubleBack();
        }
    }

    @Override
    public CommonWebFragment createWebFragment() {
        // Hands back the shared home fragment instead of building one from the intent, and
        // registers this activity as its navigation and new-page listener.
        CommonWebFragment fragment = getHomeFragment(this);
        fragment.setNavigationListener(this);
        fragment.setOpenNewPageListener(this);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending fade messages so the handler cannot touch the window after destroy.
        // Releasing the view and nulling both statics makes the next getHomeFragment build new
        // ones.
        progressHandler.removeCallbacksAndMessages(null);
        releaseWebView(webView);
        webView = null;
        homeFragment = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_main;
    }

    /**
     * Any left type other than goBack, including an empty string from onNativeCall, loads the
     * user-center URL into the current fragment. goBack asks the fragment to go back.
     */
    private void onNavigationClicked(View view) {
        if (isUserCenterNav(leftNavType)) {
            String url = getString(R.string.HOMEPAGE_HOST)
                    + getString(R.string.h5app_user_center_url);
            CommonWebFragment fragment = webFragment;
            fragment.loadUrl(url);
            boolean tracked = false;
            if (VdsAgent.isRightClass("com/solmero/android/borrow/web/CommonWebFragment", "loadUrl",
                    "(Ljava/lang/String;)V", "com/tencent/smtt/sdk/WebView")) {
                VdsAgent.loadUrl((View) (Object) fragment, url);
                tracked = true;
            }
            if (!tracked && VdsAgent.isRightClass("com/solmero/android/borrow/web/CommonWebFragment", "loadUrl",
                    "(Ljava/lang/String;)V", "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) (Object) fragment, url);
            }
        } else {
            webFragment.handleBackPress();
        }
    }

    /**
     * A type that matches none of the three constants, such as "" or null, leaves the current icon
     * unchanged.
     */
    private void updateNavIcon(String type) {
        if (LeftNavType.USER.equals(type)) {
            toolbar.setNavigationIcon(R.drawable.ic_user_center);
        } else if (LeftNavType.GOBACK.equals(type)) {
            toolbar.setNavigationIcon(R.drawable.ic_navigation_back_white);
        } else if (LeftNavType.USER_NEW.equals(type)) {
            toolbar.setNavigationIcon(R.drawable.ic_user_center_n);
        }
    }

    private boolean isUserCenterNav(String type) {
        // Only "goBack" counts as back navigation. null, empty and unknown values all count as
        // user center.
        return !LeftNavType.GOBACK.equals(type);
    }

    private boolean exitPending;

    /**
     * The first press sets exitPending, shows a toast and schedules a reset after 2000 ms. A
     * second press before that reset logs out and finishes.
     */
    private void exitOnDoubleBack() {
        if (exitPending) {
            logout();
            finish();
        } else {
            exitPending = true;
            ToastUtil.show(this, getString(R.string.pressMoreToExit), Toast.LENGTH_SHORT);
            new Handler().postDelayed(this::resetExitPending, 2000);
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Static so WelcomeActivity can also call it. It clears the Authorization header, the OkHttp
     * and WebView cookies, and marks the user as not ready.
     */
    public static void logout() {
        NetworkFactory.removeHeader("Authorization");
        //移除okhttp的cookie
        OkCookieStore.getInstance().removeAllCookies();
        //清除webview的cookie
        CookieManager.getInstance().removeAllCookie();
        UserStatus.setReady(false);
    }

    /**
     * 检查更新
     */
    private void checkUpgrade() {
        // Sends the CMS host, platform string and current version name. onPermissionMissing is the
        // callback for when the upgrade lacks a permission.
        UpgradeManager.getInstance().checkUpgrade(this, getString(R.string.CMS_HOST),
                getResources().getString(R.string.app_upgrade_platform), ContextUtils.getVersionName(this), this::onPermissionMissing);
    }

    /**
     * Storage leads to a runtime request. Install-packages opens the settings screen only on
     * Android O and later. Any other permission is only logged.
     */
    private void onPermissionMissing(String permission, boolean forceUpgrade) {
        //没有授权
        Log.d(TAG2, "miss permission: " + permission + " force upgrade: " + forceUpgrade);
        if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission(forceUpgrade);
        } else if (permission.equals(android.Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                openInstallPermissionSettings();
            }
        }
    }

    private void requestStoragePermission(final boolean forceUpgrade) {
        // Below Android M, the permission is granted at install time, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onStoragePermissionResult, MainWebActivity::onPermissionError);
        } else {
            UpgradeManager.getInstance().startDownload(this);
        }
    }

    private void onStoragePermissionResult(Boolean granted) throws Exception {
        // On denial no download starts. The dialog offers cancel or a settings button instead.
        if (granted) {
            UpgradeManager.getInstance().startDownload(this);
        } else {
            Utils.INSTANCE.showPermissionDialog(this,
                    getString(R.string.cannot_write_storage),
                    getString(R.string.connot_write_storage_content),
                    getString(R.string.cancel),
                    getString(R.string.goSetting));
        }
    }

    private static void onPermissionError(Throwable error) throws Exception {
        Log.e(TAG2, error.toString());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallPermissionSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // The result comes back in onActivityResult under installRequestCode.
        startActivityForResult(intent, installRequestCode);
    }

    @Override
    public void onPageFinished(String url) {
        // Stores the finished URL, then syncs cookies with the base URL passed as both arguments
        // before the superclass handles the event.
        pageUrl = url;
        Log.i("time", "end" + System.currentTimeMillis());
        CookieUtils.syncCookie(UrlBuilder.getBaseUrl(), UrlBuilder.getBaseUrl());
        super.onPageFinished(url);
    }

    @Override
    public void onNativeCall(JSONObject object) {
        // optString returns "" for a missing key. So a message without "left" sets leftNavType to
        // "", which counts as user center but leaves the icon unchanged. The hotline shows only
        // when "right" is exactly "services".
        String left = object.optString("left");// 导航栏左边类型
        String right = object.optString("right");// 右边导航的类型
        leftNavType = left;
        servicesEnabled = "services".equals(right);
        updateNavIcon(leftNavType);
        invalidateOptionsMenu();
        super.onNativeCall(object);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Android O and later, the download starts only if installs from unknown sources are
        // now allowed. Otherwise a toast asks the user to allow them.
        if (requestCode == installRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    UpgradeManager.getInstance().startDownload(this);
                } else {
                    ToastUtil.show(this, "请先允许安装未知来源应用的权限！");
                }
            }
        } else if (requestCode == 1200 && resultCode == 99) {
            finish();
        }
    }

    public static class LeftNavType {
        /**
         * These strings must match the "left" values that pages send to onNativeCall.
         */
        private static final String USER = "personInfo";
        private static final String USER_NEW = "personInfoNew";
        private static final String GOBACK = "goBack";
    }

    public static class RightNavType {
    }

    private boolean servicesEnabled;
    private String pageUrl;
    private String leftNavType;
    private Disposable splashDisposable;
    private static final String TAG2 = MainWebActivity.class.getSimpleName();
    /**
     * Taken once, when the class loads, from Constants.INSTANCE.nextId().
     */
    private static final int installRequestCode = Constants.INSTANCE.nextId();


}
