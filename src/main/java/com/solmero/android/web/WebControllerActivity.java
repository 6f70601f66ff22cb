/*
 * Hosts a web page in a JavaScript-bridge WebView and connects it to native screens. The static
 * launchers put the title, link and share data into an intent, and onCreate reads them back, sets
 * up the title bar and WebView, then loads the page. Navigation is intercepted for phone, SMS,
 * mail, PDF and the custom-scheme links, which go to Router instead. Results from those screens
 * come back as Otto bus events in onEvent and are passed to the JavaScript callback saved by
 * DR_OpenUri or the share menu, using the callbackPending and sharePending flags. The bus is
 * registered after initPage and unregistered in onDestroy.
 */
package com.solmero.android.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.DRPreferences;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.router.Router;
import com.solmero.android.web.refresh.RefreshView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is switched on in initWebView because the bridge handlers and the page scripts depend
 * on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebControllerActivity extends AppCompatActivity {
    private static final String TAG = "WebControllerActivity";

    /**
     * Stored in transitionType; handlePageFinished hides the up arrow only for type 2, so this
     * default keeps it visible.
     */
    public static final int TRANSITION_TYPE_DEFAULT = 1;

    protected static final int PROGRESS_MAX = 100;

    protected static final String EXTRA_LINK = "link";
    protected static final String EXTRA_POST_DATA = "postData";

    /**
     * Compared with the clicked item id in onOptionsItemSelected to start a native share.
     */
    protected static final int MENU_SHARE = R.id.actionbar_menu_share;

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /**
     * Has no members and is kept only at source level, so it constrains nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransitionType {
    }

    /**
     * These are static, so every instance of this activity shares them; onResume replays the call
     * whenever a name and a callback are both set, and onDestroy clears them.
     */
    private static String pendingHandlerName, pendingData; // for call js with pass params
    private static CallBackFunction pendingCallback; // for callback as js params

    private int transitionType;
    protected String postData;

    protected String pageTitle;
    protected String pageDescription;
    protected String pageLink;
    protected String shareLink;
    protected String shareIconUrl;

    /**
     * Decides, together with pageLoaded, whether onCreateOptionsMenu inflates the share menu; set
     * from the intent by updateShareEnabled and later by DR_ShareMenu.
     */
    protected boolean shareEnabled;
    /**
     * Set by DR_EnableOnResumeNotification; while true, each onResume calls the page's
     * DR_SendNotification handler.
     */
    protected boolean resumeNotificationEnabled;
    /**
     * Set when DR_OpenUri saves its callback; onEvent answers that callback once and then clears
     * the flag, so a later event does not answer it again.
     */
    protected boolean callbackPending;
    /**
     * Set when the native share menu item is chosen, so the next share-result event in onEvent is
     * also sent to the page.
     */
    protected boolean sharePending;
    /**
     * False from onPageStarted until onPageFinished, which keeps the share menu hidden while a
     * page is loading.
     */
    private boolean pageLoaded;

    protected BridgeWebView webView;
    protected ProgressBar progressBar;
    private boolean titleBarHidden;

    /**
     * Callbacks saved from bridge calls and answered later, outside the handler that received
     * them.
     */
    private CallBackFunction resumeNotificationCallback, shareMenuCallback;
    private CallBackFunction pendingResponseCallback;
    /**
     * Only one of these is filled per file chooser request: the single-Uri callback for request
     * code 11001, the array callback for 11002.
     */
    protected ValueCallback<Uri> fileChooserCallback;
    protected ValueCallback<Uri[]> fileChooserCallbackArray;

    // Reload the page when returning from a page opened with "backUpdate"
    private boolean backUpdateRequested;
    // Close this page when returning from a page opened with "closeSelf"
    private boolean closeSelfRequested;


    /**
     * Each handler field forwards to a handleX method; initWebView registers them under their DR_
     * names.
     */
    private BridgeHandler openUriHandler = (data, callback) -> {
        handleOpenUri(data, callback);
    };

    private BridgeHandler shareMenuHandler = (data, callback) -> {
        handleShareMenu(data, callback);
    };

    private BridgeHandler enableResumeNotificationHandler = (data, callback) -> {
        handleEnableResumeNotification(data, callback);
    };

    private BridgeHandler showTitleBarHandler = (data, callback) -> {
        handleShowTitleBar(data, callback);
    };

    private BridgeHandler onAppBackHandler = (data, callback) -> {
        handleOnAppBack(data, callback);
    };

    private BridgeHandler saveImageHandler = (data, callback) -> {
        handleSaveImageToAlbum(data, callback);
    };

    private BridgeHandler trackingDataHandler = (data, callback) -> {
        handleGetTrackingData(data, callback);
    };

    private void handleOpenUri(String data, CallBackFunction callback) {
        Log.debug(TAG, "BridgeHandler data: " + data);
        try {
            callbackPending = true;
            pendingResponseCallback = callback;
            JSONObject json = new JSONObject(data);
            String uri = json.optString("uri");
            if (TextUtils.isEmpty(new URI(uri).getScheme())) {
                uri = URLDecoder.decode(json.optString("uri"), "utf-8");
            }
            // Share routes raise a share.click tracking event built from the decoded query
            // parameters. "&dra_src=h5" is then added, which assumes the uri already has a query.
            if (uri.contains("share.drm")) {
                Map<String, String> params = Router.decode(uri);
                OttoBus.post(WebViewUtils.buildTrackIntent("share.click", WebViewUtils.buildShareJson(params.get("title"), params.get("description"), params.get("link"), params.get("iconUrl"), false), ""));
                uri += "&dra_src=h5";
            }
            Router.openUri(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the share fields only when enable is true; a disabled call keeps the old values and
     * only clears the flag. Invalidating the menu makes onCreateOptionsMenu run again with the new
     * flag.
     */
    private void handleShareMenu(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.optBoolean("enable")) {
                shareEnabled = true;
                pageTitle = json.optString("title");
                pageDescription = json.optString("description");
                shareIconUrl = json.optString("iconUrl");
                shareLink = json.optString("link");
            } else {
                shareEnabled = false;
            }
            shareMenuCallback = callback;
            supportInvalidateOptionsMenu();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.logStackTrace(TAG, e);
        }
    }

    /**
     * Replies at once with "success", or with "fail" when the data is not valid JSON; a missing
     * "enable" key counts as false.
     */
    private void handleEnableResumeNotification(String data, CallBackFunction callback) {
        resumeNotificationCallback = callback;
        try {
            resumeNotificationEnabled = new JSONObject(data).optBoolean("enable");
            resumeNotificationCallback.onCallBack("success");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.logStackTrace(TAG, e);
            resumeNotificationCallback.onCallBack("fail");
        }
    }

    private void handleShowTitleBar(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            // setTitleBarVisible takes a "hidden" flag, so this passes the inverse of "enable":
            // enable true shows the action bar, and false or a missing key hides it.
            setTitleBarVisible(json.optBoolean("enable") != true);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.logStackTrace(TAG, e);
        }
    }

    /**
     * Lets the page close the screen; the closeWindow hook runs before finish, as on every close
     * path in this class.
     */
    private void handleOnAppBack(String data, CallBackFunction callback) {
        closeWindow();
        finish();
    }

    /**
     * Static and uses the application context, so it does not depend on this activity instance. A
     * url without a scheme is URL-decoded first, as in handleOpenUri, and each failure is only
     * printed.
     */
    private static void handleSaveImageToAlbum(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data);
            String url = json.optString("url");
            if (TextUtils.isEmpty(new URI(url).getScheme())) {
                url = URLDecoder.decode(json.optString("url"), "utf-8");
            }
            WebViewUtils.saveImage(AppContext.getContext(), url);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.logStackTrace(TAG, e);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private static String userId;

    /**
     * Answers with the device id, device UUID, a session id and userId as one JSON string.
     */
    private static void handleGetTrackingData(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("devid", ContextUtils.getImei());
            json.put("devuuid", DRPreferences.getDeviceUuid());

            // The session id is made once and committed to default preferences, so later calls
            // return the same value until that preference is cleared.
            String sid = UserStorageUtils.getDefaultPreferences().getString("SP_KEY_DRA_SESSION_UUID", "");
            if (TextUtils.isEmpty(sid)) {
                sid = UUID.randomUUID().toString();
                UserStorageUtils.getDefaultPreferences().edit().putString("SP_KEY_DRA_SESSION_UUID", sid).commit();
            }
            json.put("sid", sid);

            // With org.json, putting a null value removes the key, so "uid" is left out while
            // userId is null.
            json.put("uid", userId);
            callback.onCallBack(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a page with no share data; launchPage then uses the title as the description.
     */
    public static void openPage(final Context context, final String url, final String title) {
        openSharedPage(context, url, title, null, null, null);
    }

    public static void openPageWithTitleBarOption(final Context context, final String url, final String title,boolean hideTitleBar) {
        openSharedPageWithTitleBar(context, url, title, null, null, null,hideTitleBar);
    }


    public static void openSharedPage(final Context context, final String url,
      final String title, final String link, final String iconUrl,
      final String description) {

        launchPage(context, url, title, link, iconUrl, description,
          false, TRANSITION_TYPE_DEFAULT);
    }

    public static void openSharedPageWithTitleBar(final Context context, final String url,
                                                  final String title, final String link, final String iconUrl,
                                                  final String description,boolean hideTitleBar) {

        launchPage(context, url, title, link, iconUrl, description,
                hideTitleBar, TRANSITION_TYPE_DEFAULT);
    }

    /**
     * Any url containing ".pdf" anywhere, query included, goes to the PDF viewer route and this
     * activity is not started.
     */
    private static void launchPage(final Context context, final String url,
      final String title, final String link, final String iconUrl,
      final String description, boolean hideTitleBar, int transitionType) {
        if (url.contains(".pdf")) {
            openPdf(context, url);
            return;
        }

        Intent intent = new Intent(context, WebControllerActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", url);
        // The "link" extra is written even when null, and Intent.hasExtra still reports it, so
        // initPage reads shareLink from it instead of falling back to the page link.
        intent.putExtra("link", link);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("description", description == null ? title : description);
        intent.putExtra("hideTitleBar",hideTitleBar);
        intent.putExtra("transitionType", transitionType);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openPdf(Context context, String url) {
        try {
            // The whole url is encoded so that its own query survives as the single "link"
            // parameter.
            Router.openUri(context, "drm-sdk://pdfview.drm/pdfview?link=" + URLEncoder.encode(url, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String userAgentSuffix = null;

    /**
     * The result starts with a space because updateUserAgent appends it directly to the WebView's
     * default user agent. It holds OS version, app name and version, client type, channel id,
     * fixed tokens, device brand and model.
     */
    private static String buildUserAgent() {
        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append(" Android/").append(ContextUtils.getOsVersion()).append(" ").
          append(ContextUtils.getAppName()).append("/").append(ContextUtils.getVersionName(AppContext.getContext())).
          append(" ClientType/").append(ContextUtils.getClientType()).append(" ChannelId/").append(ContextUtils.getChannelId()).
          append(" Company/www.lender.example WebView/1.5.2 Brand/").append(Build.BRAND).append(" Model/").append(Build.MODEL);
        return userAgentBuilder.toString();
    }

    /**
     * Built on first use and cached in a static field, so every later WebView gets the same
     * suffix.
     */
    public static String getUserAgentSuffix(){
        if(TextUtils.isEmpty(userAgentSuffix)){
            userAgentSuffix = buildUserAgent();
        }
        return userAgentSuffix;
    }

    /**
     * Empty values are ignored, so the current or lazily built suffix stays in place.
     */
    public static void setUserAgentSuffix(String suffix){
        if(!TextUtils.isEmpty(suffix)){
            userAgentSuffix = suffix;
        }
    }

    @Subscribe
    public void onEvent(Intent event) {
        Log.debug(TAG, "event: " + event);
        if (event == null || null == event.getExtras()) {
            return;
        }

        Bundle data = event.getExtras();
        final String action = event.getAction();
        if ("com.solmero.android.account.ACTION_WX_RESPONSE".equals(action)) {
            try {
                JSONObject result = new JSONObject();
                result.putOpt("code", data.getString("weixinCode"));
                if (callbackPending) {
                    pendingResponseCallback.onCallBack(result.toString());
                    callbackPending = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        final String response = data.getString("RESPONSE");
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            final String platform = json.optString("action");

            // A missing numeric status defaults to 1, which matches none of the mappings below, so
            // the original "status" text is kept.
            int status = json.optInt("status", 1);
            // For the five social platform names, the numeric status becomes text: 0 becomes
            // "success", -1 "error", -2 "cancel". For example {"action":"QQ","status":-2} is sent
            // on as {"action":"QQ","status":"cancel"} after a share.result tracking event.
            if (platform.equals("QQ") || platform.equals("QQZone") ||
              platform.equals("WeiBo") ||
              platform.equals("WeiXin") || platform.equals("WeiXinZone")) {
                String statusString = json.optString("status");
                if (status == 0) {
                    statusString = "success";
                }
                if (status == -1) {
                    statusString = "error";
                }
                if (status == -2) {
                    statusString = "cancel";
                }

                OttoBus.post(WebViewUtils.buildTrackIntent("share.result", WebViewUtils.buildPlatformJson(platform, statusString), ""));
                json.putOpt("action", platform);
                json.putOpt("status", statusString);
                String result = json.toString();
                if (!TextUtils.isEmpty(result)) {
                    // A native share started from the menu reports to the page twice: through the
                    // page's "onShare" handler and straight to the callback saved by DR_ShareMenu.
                    if (sharePending && shareMenuCallback != null) {
                        webView.callHandler("onShare", result,
                          shareMenuCallback);
                        shareMenuCallback.onCallBack(result);
                    }
                    if (sharePending) {
                        sharePending = false;
                    }
                    if (callbackPending) {
                        pendingResponseCallback.onCallBack(result);
                        callbackPending = false;
                    }
                    return;
                }
            }
            // Other responses are passed to the pending DR_OpenUri callback unchanged, as the
            // original string.
            if (callbackPending && !TextUtils.isEmpty(response)) {
                pendingResponseCallback.onCallBack(response);
                callbackPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must come before initPage, which looks up the web view, progress bar and
        // refresh view by id.
        setLocalizedContentView(R.layout.drweb_activity_webview);
        initPage(savedInstanceState);
        // Registered only after the page is set up, so bus events never see a null webView.
        OttoBus.register(this);
    }

    /**
     * From Android N, inflating a layout that contains a WebView can change the resource locale;
     * the locale read before setContentView is put back if it changed.
     */
    protected void setLocalizedContentView(@LayoutRes int layoutId) {
        boolean isAboveN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        if (!isAboveN) {
            setContentView(layoutId);
            return;
        }

        Resources resources = getResources();
        Locale currentLocale =
          ConfigurationCompat.getLocaleFromResources(resources);

        setContentView(layoutId);

        if (!ConfigurationCompat.getLocaleFromResources(resources)
          .equals(currentLocale)) {
            Configuration newConfiguration = resources.getConfiguration();
            ConfigurationCompat.setLocale(newConfiguration, currentLocale);
            resources.updateConfiguration(newConfiguration,
              resources.getDisplayMetrics());
        }
    }

    protected void initPage(Bundle savedInstanceState) {
            // The refresh header reloads the same WebView; the chrome client and
            // handlePageFinished later read its state through WebController.
            if (WebController.isRefreshEnabled()) {
                this.refreshView = (RefreshView) this.findViewById(
                        R.id.refreshView);
                this.refreshView.attachHeader(() -> reloadWebView());
            }

        this.webView = (BridgeWebView) this.findViewById(R.id.webView);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        // Each value is read first from the long extra keys that launchPage writes, then from the
        // short public keys, so both kinds of intent work.
        this.pageTitle = getIntent().getStringExtra(
          "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE");
        if (TextUtils.isEmpty(this.pageTitle)) {
            this.pageTitle = getIntent().getStringExtra(EXTRA_TITLE);
        }
        this.pageLink = getIntent().getStringExtra(
          "com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK");
        if (TextUtils.isEmpty(this.pageLink)) {
            this.pageLink = getIntent().getStringExtra(EXTRA_URL);
        }

        if (getIntent().hasExtra(EXTRA_LINK)) {
            this.shareLink = getIntent().getStringExtra(EXTRA_LINK);
        } else {
            this.shareLink = this.pageLink;
        }

        this.pageDescription = getIntent().getStringExtra("description");
        this.shareIconUrl = getIntent().getStringExtra("iconUrl");
        this.transitionType = getIntent().getIntExtra("transitionType",
          TRANSITION_TYPE_DEFAULT);
        this.postData = getIntent().getStringExtra(EXTRA_POST_DATA);

        // initWebView must come before loadPage so the clients and bridge handlers exist for the
        // first load.
        initTitleBar();
        updateShareEnabled();
        initWebView();
        loadPage();

        Log.debug(TAG, "link: " + pageLink);
    }

    private void reloadWebView() {
        this.webView.reload();
    }

    private void initTitleBar() {
        // A "hideTitleBar" anywhere in the link puts the link in charge and the intent extra is
        // ignored; only the exact value "true" hides the bar.
        if(!TextUtils.isEmpty(pageLink)&&pageLink.contains("hideTitleBar")){
        	String hideTitleBarValue=Router.decode(pageLink).get("hideTitleBar");
        	if(!TextUtils.isEmpty(hideTitleBarValue)&&hideTitleBarValue.equals("true")){
        		this.titleBarHidden=true;
        	}
        }else{
        	if (getIntent().hasExtra("hideTitleBar")) {
        		this.titleBarHidden = getIntent().getBooleanExtra("hideTitleBar",false);
        	}
        }
        // The argument is the hidden flag, so true hides the action bar.
        setTitleBarVisible(titleBarHidden);
    }

    // Hides the action bar when the argument is true, shows it otherwise
    private void setTitleBarVisible(boolean hidden) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (hidden) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Sharing starts enabled only when title, share link, description and icon url are all
     * present.
     */
    private void updateShareEnabled() {
        if (!TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(shareLink) &&
          !TextUtils.isEmpty(pageDescription) &&
          !TextUtils.isEmpty(shareIconUrl)) {
            shareEnabled = true;
        } else {
            shareEnabled = false;
        }
    }

    private void initWebView() {
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

        // Bridge messages whose name has no registered handler go to this default handler.
        webView.setDefaultHandler(new DefaultHandler());

        webView.registerHandler("DR_OpenUri", openUriHandler);
        webView.registerHandler("DR_ShareMenu", shareMenuHandler);
        webView.registerHandler("DR_EnableOnResumeNotification", enableResumeNotificationHandler);
        webView.registerHandler("DR_ShowTitleBar", showTitleBarHandler);
        webView.registerHandler("DR_OnAppBack", onAppBackHandler);
        webView.registerHandler("DR_SaveImageToAlbum", saveImageHandler);
        webView.registerHandler("DR_GetTrackingData", trackingDataHandler);

        if (AppContext.isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // From Lollipop, compatibility mode lets an https page load some http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
              WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Subclass hook, called after the handlers are registered and before the user agent and
        // storage settings are applied.
        onWebViewCreated(webView);

        updateUserAgent();
        configureWebSettings();
    }

    /**
     * Appends the shared suffix to the WebView's default user agent, building and caching the
     * suffix first if needed.
     */
    protected void updateUserAgent() {
        StringBuilder userAgentBuilder = new StringBuilder();
        String info = this.webView.getSettings().getUserAgentString();
        userAgentBuilder.append(info);
        if (TextUtils.isEmpty(userAgentSuffix)) {
            userAgentSuffix = buildUserAgent();
            userAgentBuilder.append(userAgentSuffix);
        } else {
            userAgentBuilder.append(userAgentSuffix);
        }

        Log.debug(TAG, "userAgent: " + userAgentBuilder.toString());

        this.webView.getSettings().setUserAgentString(userAgentBuilder.toString());
    }

    /**
     * Enables DOM storage, the app cache under the cache directory and databases; before KitKat
     * the database path also has to be set by hand.
     */
    public void configureWebSettings() {
        if (this.webView == null) {
            return;
        }

        // web storage settings
        this.webView.getSettings().setDomStorageEnabled(true);
        String appCachePath = getCacheDir().getAbsolutePath() + "/localstorage/";
        this.webView.getSettings().setAppCachePath(appCachePath);

        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);

        // 4.4 以下补充
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String WEB_DIR = getFilesDir().getParent() + "/databases/";
            this.webView.getSettings().setDatabasePath(
              WEB_DIR + "localstorage/");
        }
    }


    private void loadPage() {
        // With postData the first load is a POST of its bytes in the platform default charset;
        // otherwise a plain GET.
        if (StringUtils.isEmpty(postData)) {
			        this.webView.loadUrl(this.pageLink);
        } else {
            this.webView.postUrl(this.pageLink, postData.getBytes());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "onResume  link: " + pageLink);
        // page.start here and page.end in onPause bracket each visible period of the page for
        // tracking.
        OttoBus.post(WebViewUtils.buildTrackIntent("page.start", "", pageLink));

        // Replays the stored JavaScript call on every resume until onDestroy clears the static
        // fields.
        if (!TextUtils.isEmpty(pendingHandlerName) &&
          pendingCallback != null) {
            webView.callHandler(pendingHandlerName, pendingData, pendingCallback);
        }

        if (resumeNotificationEnabled) {
            webView.callHandler("DR_SendNotification", "onResume", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.debug(TAG, "call js - send notification onResume!");
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        OttoBus.post(WebViewUtils.buildTrackIntent("page.end", "", pageLink));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the WebView here frees it, so no callHandler may run on it after this
            // point.
            webView.destroy();
        }
        pendingHandlerName = "";
        pendingData = "";
        pendingCallback = null;

        OttoBus.unregister(this);
    }

    /**
     * Falls back to the app name and keeps it in pageTitle, so later share and title code see the
     * same value.
     */
    public String getPageTitle() {
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = this.getString(R.string.app_name);
        }

        return pageTitle;
    }

    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar hides; any lower value shows it again and sets the progress, so a
                // new load brings it back.
                if (progress == PROGRESS_MAX) {
                    progressBar.setVisibility(View.GONE);

                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                // While a pull-to-refresh is running, the header shows the same progress as the
                // bar.
                if(WebController.getRefreshHeader(WebControllerActivity.this).isRefreshing()){
                	WebController.getRefreshHeader(WebControllerActivity.this).setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page's own title wins; an empty one falls back to getPageTitle.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                } else {
                    setTitle(getPageTitle());
                }
            }

            // Legacy file chooser callbacks, not part of the public WebChromeClient API
            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Older WebViews call these overloads by name; each saves the callback that
                // onActivityResult must answer for request code 11001.
                fileChooserCallback = uploadMsg;
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("image/*");
                startActivityForResult(
                  Intent.createChooser(chooserIntent, "File Chooser"), 11001);
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback uploadMsg,
              String acceptType) {
                fileChooserCallback = uploadMsg;
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // An empty accept type falls back to images only.
                String type = StringUtils.isEmpty(acceptType) ? "image/*" : acceptType;
                chooserIntent.setType(type);
                startActivityForResult(
                  Intent.createChooser(chooserIntent, "File Browser"),
                  11001);
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
              String acceptType, String capture) {
                fileChooserCallback = uploadMsg;
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                String type = StringUtils.isEmpty(acceptType) ? "image/*" : acceptType;
                chooserIntent.setType(type);
                startActivityForResult(
                  Intent.createChooser(chooserIntent, "File Chooser"),
                  11001);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
              ValueCallback<Uri[]> filePathCallback,
              WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the request is taken; the saved callback is
                // answered in onActivityResult under request code 11002.
                openFileChooserForArray(filePathCallback);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
              String defaultValue, JsPromptResult result) {
                Log.debug(TAG, "Js prompt -- url: " + url + ", msg: " + message + ", default: " + defaultValue);
                // The prompt is answered at once through confirm(), and returning true stops the
                // WebView from showing its own dialog.
                result.confirm();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

        };
    }

    private void openFileChooserForArray(
      ValueCallback<Uri[]> filePathCallback) {
        fileChooserCallbackArray = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, 11002);
    }

    protected WebViewClient createWebViewClient() {
        return new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge client first takes its own bridge message URLs; only other URLs reach
                // shouldOverrideUrl.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // In debug builds the load goes on after a certificate error and the error is
                // logged; otherwise the default WebViewClient handling applies, which cancels the
                // load.
                if (AppContext.isDebug()) {
                    handler.proceed();
                    Log.debug(TAG, WebControllerActivity.this.getString(R.string.drweb_noAuthCertificate));
                    Log.debug(TAG, error.getUrl());
                    Log.debug(TAG, error.toString());
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.debug(TAG, "onPageFinished: " + url);
                // Runs before the bridge client's own onPageFinished work.
                handlePageFinished(webView, url);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                handlePageStarted(view, url, favicon);
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    protected boolean handlePageStarted(WebView webView, String url, Bitmap favicon) {
        // Always returns false; subclasses may override it, and the return value is not read here.
        pageLoaded = false;
        return false;
    }

    /**
     * Refreshes the up arrow and the menu once loading ends. The arrow shows whenever there is
     * history to go back to, and with no history it is hidden only for transition type 2.
     */
    public void handlePageFinished(WebView view, String url) {
        pageLoaded = true;
        //Only call when page loaded
        ActionBar actionBar = getSupportActionBar();
        if (view.canGoBack()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            if (transitionType == 2) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // pageLoaded is now true, so onCreateOptionsMenu may add the share item.
        supportInvalidateOptionsMenu();

        //Refresh View
        if(WebController.getRefreshHeader(WebControllerActivity.this).isRefreshing()){
        	 WebController.getRefreshHeader(this).onRefreshComplete();
        }

    }

    // Enhance with telephone functions

    private String lastUrl;

    /**
     * Returns true when the URL is handled natively and false to let the WebView load it. lastUrl
     * is kept so the permission callback can repeat a tel or SMS action after the user grants
     * access. A URL without a scheme makes equalsIgnoreCase throw; the outer catch logs it and
     * false is returned.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        try {
            Log.info(TAG, "onShouldOverrideUrl: " + url);
            lastUrl = url;
            Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            // The close-window URL is checked before any scheme test, so it closes the screen even
            // though it is https.
            if (url.toLowerCase().startsWith("https://closewindow")) {
                closeWindow();
                finish();
                return true;
            }
            if (scheme.equalsIgnoreCase("tel")) {
                // From Android M the permission is requested first; request codes 21001 and 21002
                // tell onRequestPermissionsResult which action to repeat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 21001);
                    } else {
                        WebViewUtils.callPhone(this, url);
                    }
                } else {
                    WebViewUtils.callPhone(this, url);
                }
                return true;
            }
            if (scheme.equalsIgnoreCase("sms") || scheme.equalsIgnoreCase("smsto")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 21002);
                    } else {
                        WebViewUtils.sendSms(this, url);
                    }
                } else {
                    WebViewUtils.sendSms(this, url);
                }
                return true;
            }
            // Mail links use the same sendSms helper as SMS links, without a permission check.
            if (scheme.equalsIgnoreCase("mailto") || scheme.equalsIgnoreCase("email")) {
                WebViewUtils.sendSms(this, url);
                return true;
            }
            if (scheme.equals("solmero")) {
                try {
                    Map<String, String> params = Router.decode(url);
                    String backUpdate = params.get("backUpdate");
                    String closeSelf = params.get("closeSelf");

                    // backUpdate takes precedence: for "...?backUpdate=true&closeSelf=1" only the
                    // reload is recorded. closeSelf accepts "1" or "true" in any case, because
                    // parseBoolean ignores case.
                    if (Boolean.parseBoolean(backUpdate)) {
                        backUpdateRequested = true;
                    } else if ("1".equals(closeSelf) || Boolean.parseBoolean(closeSelf)) {
                        closeSelfRequested = true;
                    }

                    // If decoding or routing throws, the catch only prints, and the code falls
                    // through to store the URL and return false, so the WebView loads it.
                    Router.openUri(this, url, true);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!scheme.startsWith("http")) {
                WebViewUtils.openInBrowser(this, url);
                return true;
            } else {
                if (url.contains(".pdf")) {
                    openPdf(this, url);
                    return true;
                }
            }
            // pageLink follows in-page navigation, so the page.start and page.end tracking events
            // use the current URL.
            pageLink = url;
        } catch (Exception e) {
            Log.logException(e);
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 21001:
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WebViewUtils.callPhone(this, lastUrl);
                } else {
                    Log.error(TAG, "Permission denied!");
                }
                return;
            case 21002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WebViewUtils.sendSms(this, lastUrl);
                } else {
                    Log.error(TAG, "Permission denied!");
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 11001 && fileChooserCallback != null) {
            // A cancelled pick or a null intent sends null, which tells the WebView the pick
            // ended; clearing the field lets the next request start fresh.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
            return;
        } else if (requestCode == 11002 && fileChooserCallbackArray != null) {
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback gets an empty array instead of null when nothing was picked.
            if (result != null) {
                fileChooserCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                fileChooserCallbackArray.onReceiveValue(new Uri[]{});
            }
            fileChooserCallbackArray = null;
        } else if (requestCode == Router.ROUTER_REQUEST_CODE) {
            if (backUpdateRequested) {
                backUpdateRequested = false;
                webView.reload();
            } else if (closeSelfRequested) {
                closeSelfRequested = false;
                closeWindow();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is added only once the page has loaded and sharing is enabled, so both
        // places that change those values invalidate the menu.
        if (pageLoaded && shareEnabled) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.drweb_forum_share, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeWindow();
            finish();
            return true;
        }
        if (item.getItemId() == MENU_SHARE) {
            // Marks the native share so onEvent also sends its result to the page.
            sharePending = true;
            shareCurrentPage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through WebView history first; only at the start of history does
        // the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        // closeWindow runs before the default back handling finishes the activity.
        closeWindow();
        super.onBackPressed();
    }

    /**
     * Fills in a missing title, link or description from resources, but stops with an error log
     * when there is no icon url. Each field is URL-encoded into a share route tagged
     * "dra_src=native", and a share.click tracking event is posted after the route opens.
     */
    protected void shareCurrentPage() {
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = this.getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(shareLink)) {
            shareLink = this.getString(R.string.drweb_shareDefaultLink);
        }

        if (TextUtils.isEmpty(pageDescription)) {
            pageDescription = this.getString(R.string.drweb_shareDefaultDescription);
        }

        if (TextUtils.isEmpty(shareIconUrl)) {
            Log.error(TAG, "share icon url is null!");
            return;
        }

        try {
            String shareUrl = "drm-sdk://share.drm/share?title=" + URLEncoder.encode(pageTitle, "utf-8")
              + "&description=" + URLEncoder.encode(pageDescription, "utf-8")
              + "&link=" + URLEncoder.encode(shareLink, "utf-8")
              + "&iconUrl=" + URLEncoder.encode(shareIconUrl, "utf-8");

            Router.openUri(this, shareUrl + "&dra_src=native");
            OttoBus.post(WebViewUtils.buildTrackIntent("share.click", WebViewUtils.buildShareJson(pageTitle, pageDescription, shareLink, shareIconUrl, true), ""));
        } catch (Exception e) {
            e.printStackTrace();
            Log.logStackTrace(TAG, e);
        }
    }

    /**
     * Empty hook that every close path in this class calls before finishing.
     */
    protected void closeWindow() {
    }

    /**
     * Empty hook for subclasses to adjust the WebView during initWebView.
     */
    protected void onWebViewCreated(WebView webView) {
    }

    /**
     * Set only when WebController reports refresh as enabled, and stays null otherwise.
     */
    private RefreshView refreshView;
}
