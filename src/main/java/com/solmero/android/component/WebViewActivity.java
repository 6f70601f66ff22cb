package com.solmero.android.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.ClientInfo;
import unnamed.LogUtil;
import unnamed.ShareHelper;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded once in initViews, then overwritten by shouldOverrideUrl with each link the page
     * navigates to.
     */
    protected WebView webView;
    private ImageView goBackButton;
    private ImageView goForwardButton;
    private ImageView shareButton;
    private ImageView reloadButton;
    private ImageView stopButton;
    private View footerLayout;
    private ValueCallback<Uri> fileUploadCallback;
    private ValueCallback<Uri[]> filePathCallback;
    protected ProgressBar progressBar;
    protected String title;
    protected String url;
    protected String postData;
    protected boolean openNeedLogin;
    protected boolean clickNeedLogin;
    protected boolean shareMenuEnabled;
    protected boolean shouldCaptureLoginUrl;
    protected boolean showFooter;
    protected boolean enableShare;
    protected String shareTitle;
    protected String shareDescription;
    protected String shareIconUrl;
    protected String shareLink;

    class JavaScriptShareBridge {
        private JavaScriptShareBridge() {
        }

        @JavascriptInterface
        public void disableShareMenu() {
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // view and menu changes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With the footer shown, sharing is controlled by the footer button. Without
                    // it, the action bar item is removed by clearing the flag and rebuilding the
                    // menu.
                    if (showFooter) {
                        shareButton.setEnabled(false);
                    } else if (shareMenuEnabled) {
                        shareMenuEnabled = false;
                        supportInvalidateOptionsMenu();
                    }
                }
            });
        }

        @JavascriptInterface
        public void enableShareMenu(final String title, final String description, final String iconUrl, final String link) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("WebView", String.format("native show share menu:\n\t\t\ttitle: %1$s\n\t\t\tdes: %2$s\n\t\t\ticonUrl: %3$s\n\t\t\tlink: %4$s"
                            , title, description, iconUrl, link));

                    // The literal text "null" from the page is treated as absent, the same as a
                    // Java null.
                    shareTitle = (title == null || title.equals("null")) ? null : title;
                    shareDescription = (description == null || description.equals("null")) ? null : description;
                    shareLink = (link == null || link.equals("null")) ? null : link;
                    shareIconUrl = (iconUrl == null || iconUrl.equals("null")) ? null : iconUrl;

                    // The values are stored first, so a later tap on the menu item or footer
                    // button shares what the page supplied.
                    if (!showFooter) {
                        shareMenuEnabled = true;
                        supportInvalidateOptionsMenu();
                    } else {
                        if (!shareButton.isEnabled()) {
                            shareButton.setEnabled(true);
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void share(final String title, final String description, final String iconUrl, final String link) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("WebView", String.format("native share:\n\t\t\ttitle: %1$s\n\t\t\tdes: %2$s\n\t\t\ticonUrl: %3$s\n\t\t\tlink: %4$s"
                            , title, description, iconUrl, link));

                    // Locals on purpose: a one-off share from the page leaves the stored share
                    // fields unchanged.
                    String shareTitle = (title == null || title.equals("null")) ? null : title;
                    String shareDescription = (description == null || description.equals("null")) ? null : description;
                    String shareLink = (link == null || link.equals("null")) ? null : link;
                    String shareIconUrl = (iconUrl == null || iconUrl.equals("null")) ? null : iconUrl;

                    shareContent(shareTitle, shareDescription, shareLink, shareIconUrl);
                }
            });
        }
    }

    public static void start(Context context, String link, String title
            , String shareLink, String description, boolean showFooter, boolean enableShare) {

        startWithClickLogin(context, link, title, shareLink, description, showFooter, enableShare, false);
    }

    public static void startWithClickLogin(Context context, String link, String title
            , String shareLink, String description, boolean showFooter, boolean enableShare, boolean clickNeedLogin) {

        startWithLoginStates(context, link, title, shareLink, description, showFooter, enableShare, false, clickNeedLogin);
    }

    public static void startWithLoginStates(Context context, String link, String title
            , String shareLink, String description, boolean showFooter, boolean enableShare, boolean openNeedLogin, boolean clickNeedLogin) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", link);
        intent.putExtra("shareLink", shareLink);
        // A null description falls back to the title.
        intent.putExtra("description", (description != null) ? description : title);
        intent.putExtra("showFooterbar", showFooter);
        intent.putExtra("enableShare", enableShare);

        intent.putExtra("openNeedLoginState", openNeedLogin);
        intent.putExtra("clickNeedLoginState", clickNeedLogin);
        context.startActivity(intent);
    }

    public static void startSimple(Context context, String link, String title, boolean showFooter, boolean enableShare) {
        // The share link is passed as null, and putExtra with a null value still makes hasExtra
        // true. So initViews keeps the link null instead of copying url, and shareContent then
        // falls back to the current page URL.
        start(context, link, title, null, title, showFooter, enableShare);
    }

    /**
     * The callback is kept until onActivityResult answers request 11002, which always replies and
     * then clears it.
     */
    private void startFileChooser(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

        // Result arrives in onActivityResult with request code 11002
        startActivityForResult(chooserIntent, 11002);
    }


    /**
     * true shows reload and hides stop (page idle). false does the reverse (page loading).
     */
    private void updateNavigationButtons(boolean hideStopButton) {
        goBackButton.setEnabled(webView.canGoBack());
        goForwardButton.setEnabled(webView.canGoForward());

        reloadButton.setVisibility(hideStopButton ? View.VISIBLE : View.GONE);
        stopButton.setVisibility(!hideStopButton ? View.VISIBLE : View.GONE);
    }

    private void loadContent() {
        // Non-empty postData turns the first load into a POST. The body is encoded with the
        // platform default charset.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes());
        }
    }

    public String getPageTitle() {
        // Lazily falls back to the app name and stores it, so later shares use it as well.
        if (title == null) {
            title = getString(R.string.app_name);
        }

        return title;
    }

    protected void initViews(Bundle savedInstanceState) {
        footerLayout = findViewById(R.id.layoutFooter);
        goBackButton = (ImageView) findViewById(R.id.btnGoBack);
        goForwardButton = (ImageView) findViewById(R.id.btnGoForward);
        shareButton = (ImageView) findViewById(R.id.btnShare);
        reloadButton = (ImageView) findViewById(R.id.btnReload);
        stopButton = (ImageView) findViewById(R.id.btnStop);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        title = getIntent().getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE");
        url = getIntent().getStringExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK");

        // Copies the raw intent title, which may be null. shareContent then substitutes
        // this.title.
        shareTitle = title;

        if (getIntent().hasExtra("shareLink")) {
            shareLink = getIntent().getStringExtra("shareLink");
        } else {
            shareLink = url;
        }
        shareDescription = getIntent().getStringExtra("description");

        shareIconUrl = getIntent().getStringExtra("shareIconUrl");

        postData = getIntent().getStringExtra("postData");

        openNeedLogin = getIntent().getBooleanExtra("openNeedLoginState", false);
        clickNeedLogin = getIntent().getBooleanExtra("clickNeedLoginState", false);
        showFooter = getIntent().getBooleanExtra("showFooterbar", false);
        enableShare = getIntent().getBooleanExtra("enableShare", false);
        shouldCaptureLoginUrl = getIntent().getBooleanExtra("shouldCaptureLoginUrl", false);

        // Whether the action bar share item is shown before the page calls the bridge.
        shareMenuEnabled = getIntent().getBooleanExtra("showActionShareMenu", false);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(createWebViewClient());
        // Pages reach these methods as window.DR_Share. Only methods annotated
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JavaScriptShareBridge(), "DR_Share");
        VdsAgent.setWebChromeClient(webView, createChromeClient());

        // Remote content debugging needs API 19 and is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Runs after the built-in settings so a subclass can override them. It runs before the
        // user agent is extended and before the first load.
        configureWebView(webView);

        // The suffix is appended with no space before "Android/".
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                + "Android/" + ClientInfo.getOsVersion() + ClientInfo.getDeviceInfo() + ClientInfo.getAppInfo(this)
                + " ClientType/" + ClientInfo.getClientType() + " ChannelId/" + ClientInfo.getChannelId());
        setTitle(getPageTitle());
        // Must come after the clients, bridge and user agent are set so the first request already
        // uses them.
        loadContent();

        LogUtil.info("WebView", "link: " + url);

        if (showFooter) {
            goBackButton.setOnClickListener(this);
            goForwardButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            reloadButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);

            goBackButton.setEnabled(false);
            goForwardButton.setEnabled(false);

            // Starts in the loading state: stop shown, reload hidden until onPageFinished.
            reloadButton.setVisibility(View.GONE);

            // Disabled only when there is no share link and sharing was not enabled. Either one
            // alone keeps the button usable.
            if (TextUtils.isEmpty(shareLink) && !enableShare) {
                shareButton.setEnabled(false);
            } else {
                shareButton.setEnabled(true);
            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    // Hook for subclasses to adjust the web view before the page loads
    protected void configureWebView(WebView webView) {
    }

    // Hook for subclasses, called when a page has finished loading
    public void onPageLoadFinished(WebView view, String url) {
    }

    protected void shareContent(String title, String description, String link, String iconUrl) {
        // A null link falls back to the page currently shown, and a null title to the activity's
        // title.
        String shareLink = link == null ? webView.getUrl() : link;
        String shareTitle = title == null ? this.title : title;
        ShareHelper.share(this, shareLink, iconUrl, shareTitle, description);
    }

    // Hook for subclasses, called when a page starts loading
    protected boolean onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        return false;
    }

    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // 100 hides the bar. Any lower value shows it again, so a new navigation brings it
                // back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String newTitle) {
                super.onReceivedTitle(view, newTitle);

                // Empty titles are ignored and the previous title stays.
                if (!TextUtils.isEmpty(newTitle)) {
                    setTitle(newTitle);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebViewActivity.this.startFileChooser(filePathCallback);
                // Returning true commits to answering the callback later. onActivityResult sends a
                // single Uri or an empty array.
                return true;
            }

            // These overloads share request code 11001 and the single-Uri callback. An empty
            // acceptType defaults to images.
            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileUploadCallback = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 11001);
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileUploadCallback = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 11001);
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                fileUploadCallback = uploadFile;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 11001);
            }
        };
    }

    protected boolean shouldOverrideUrl(WebView view, String internalUrl) {
        try {
            LogUtil.verbose("WebView", "onShouldOverrideUrl: " + internalUrl);
            // A URL without a scheme gives null here. The resulting exception is logged and the
            // method returns false, so the WebView loads it.
            String scheme = Uri.parse(internalUrl).getScheme();
            if (scheme.equalsIgnoreCase("tel")
                    || scheme.equalsIgnoreCase("sms")
                    || scheme.equalsIgnoreCase("mailto")) {
                // true keeps the WebView from loading tel, sms and mailto links. Nothing else is
                // done with them here.
                return true;
            } else {
                url = internalUrl;
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return false;
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.debug("WebView", "onPageFinished: " + url);
                onPageLoadFinished(view, url);
                super.onPageFinished(view, url);
                // After the hook, so a subclass sees the page before the buttons switch to idle.
                updateNavigationButtons(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageLoadStarted(view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String internalUrl) {
                return shouldOverrideUrl(view, internalUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 11001 is fully handled here and does not reach super. 11002 and all other codes
        // do.
        if (requestCode == 11001 && fileUploadCallback != null) {
            Uri result = null;

            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }

            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else {
            if (requestCode == 11002 && filePathCallback != null) {
                Uri result = null;

                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }

                // Cancel or no data sends an empty array, not null.
                if (result != null) {
                    filePathCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallback.onReceiveValue(new Uri[]{});
                }
                filePathCallback = null;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == goBackButton) {
            webView.goBack();
        } else if (v == goForwardButton) {
            webView.goForward();
        } else if (v == shareButton) {
            shareContent(shareTitle, shareDescription, shareLink, shareIconUrl);
        } else if (v == reloadButton) {
            webView.reload();
            // Shows the stop button until the reload finishes.
            updateNavigationButtons(false);
        } else if (v == stopButton) {
            webView.stopLoading();
            updateNavigationButtons(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu_close);
        // The share item is inflated only without the footer and while shareMenuEnabled is set.
        // The bridge toggles this by invalidating the menu, which re-runs this method.
        if (!showFooter) {
            if (shareMenuEnabled) {
                getMenuInflater().inflate(R.menu.forum_share, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        webView.getSettings().setBuiltInZoomControls(false);
        // The view is hidden and destroyed before super.onDestroy.
        webView.setVisibility(View.GONE);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. At the start of history the activity handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean result;
        if (item.getItemId() == R.id.actionbar_menu_share) {
            shareContent(shareTitle, shareDescription, shareLink, shareIconUrl);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        // The tracker receives the same result that is returned.
        VdsAgent.handleClickResult(new Boolean(result));
        return result;
    }
}
