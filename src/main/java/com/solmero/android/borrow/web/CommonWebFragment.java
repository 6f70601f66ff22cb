/*
 * Hosts a JSBridge-enabled web view inside a fragment and loads a url taken from the fragment
 * arguments or, failing that, the host activity's intent, using POST when post data is given.
 * initView either reuses a web view passed in earlier through attachWebView or builds its own;
 * initWebView then wires the settings, the WebViewClient, the WebChromeClient and the download
 * listener before the first page loads. The web view client keeps http pages inside the view and
 * sends tel, sms, mail and other schemes to outside apps, and it shows or hides a no-network
 * layout based on load errors. The chrome client drives the progress bar and the title, and opens
 * a popup to pick a file from the gallery or the camera. The picked file comes back through
 * onActivityResult into whichever upload callback the page handed over.
 */
package com.solmero.android.borrow.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.common.viewholder.Res;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 *  <p> A common webViewFragment!</p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class CommonWebFragment extends BaseFragment {
    /**
     * Each request code comes from Constants.INSTANCE.nextId(); onActivityResult and
     * onRequestPermissionsResult tell results apart by comparing against these fields.
     */
    private static final int requestCodeFileChooser = Constants.INSTANCE.nextId();
    private static final int requestCodeChooser = Constants.INSTANCE.nextId();
    private static final int requestCodeCamera = Constants.INSTANCE.nextId();
    /**
     * Used only for the SEND_SMS permission request, together with pendingSmsUrl.
     */
    private static final int requestCodeSendSms = Constants.INSTANCE.nextId();

    private static final String logTag = CommonWebFragment.class.getName();
    /**
     * Installed as the bridge default handler by initWebView on every web view it sets up; the
     * lambda calls a static method, so it holds no reference to any fragment instance.
     */
    private static BridgeHandler defaultHandler = (data, function) -> onJsData(data, function);

    @Res
    private LinearLayout linearLayoutRoot;

    @Res
    protected ProgressBar progressBar;

    @Res
    private View tvRetry;

    @Res
    private View layoutNoNetwork;

    // Url to load
    private String url;

    /**
     * Post data; when set, the url is loaded with a POST request.
     */
    private String postData;

    /**
     * Set by showLoadError and reset at every onPageStarted; while it is true, onPageFinished
     * leaves the no-network layout visible and the web view's alpha unchanged.
     */
    private boolean loadError;
    protected BridgeWebView webView;
    // Whether the webView is provided by external caller.
    // If so, it is not destroyed on exit. Otherwise the webView was created by ourselves and is destroyed on exit.
    private boolean externalWebView = false;
    /**
     * A one-shot flag: the first doUpdateVisitedHistory after attachWebView wipes the back history
     * and then sets this back to false.
     */
    private boolean clearHistoryOnUpdate = false;
    private WebJsHelper jsHelper;
    private IWebNavigationListener navigationListener;
    private WebJsHelper.IopenNewPage openNewPageListener;

    /**
     * The single-Uri callback is stored by the openFileChooser overloads and the array callback by
     * onShowFileChooser; when both are set, deliverResult answers only the single-Uri one.
     */
    protected ValueCallback<Uri> uploadCallback;
    protected ValueCallback<Uri[]> uploadCallbackArray;
    private PopupWindow choosePopup;
    /**
     * Lets the popup's dismiss listener know whether a result was already delivered; if none was,
     * the pending callbacks are answered with null so the page's file input is released.
     */
    private boolean fileChosen;
    private String acceptType;

    /**
     * The output location given to the still-image camera, used as the result when the camera
     * returns no data; it is null for video capture.
     */
    private Uri cameraImageUri;
    /**
     * Holds an sms/smsto url while the SEND_SMS permission request is pending, so it can be sent
     * once permission is granted.
     */
    private String pendingSmsUrl;

    /**
     * Logs what the page sent and replies with the fixed string "response data", whatever the
     * input was.
     */
    private static void onJsData(String data, CallBackFunction function) {
        Log.info("JSBridge", "received js data: " + data);
        if (function != null) {
            function.onCallBack("response data");
        }
    }

    /**
     * The keys "link", "title" and "postData" must match the ones initView reads back.
     */
    public static CommonWebFragment newInstance(String url, String title, String postData) {
        CommonWebFragment fragment = new CommonWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("link", url);
        bundle.putString("title", title);
        bundle.putString("postData", postData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_web;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (jsHelper != null) {
            jsHelper.notifyOnResume();
        }
    }

    /**
     * Static, so any WebView can get the same configuration; it also applies the cache settings at
     * the end.
     */
    public static void setupWebSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();

        //关闭加载缩放按钮
        settings.setBuiltInZoomControls(false);
        // Enable javascript.
        settings.setJavaScriptEnabled(true);
        //启用h5的分布式存储
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用webView远程调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is built with the
            // debuggable flag.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        // Enable mixed content and third party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Set userAgent
        String ua = settings.getUserAgentString();
        // The app's suffix is appended directly to the platform user agent with nothing in
        // between, so any separating space has to be part of the suffix itself.
        ua += BorrowApplication.Companion.getUserAgent();
        settings.setUserAgentString(ua);
        Log.debug(logTag, "userAgent: " + ua);

        // Cache setting
        setupCacheSettings(webView, context);
    }

    /**
     * Does nothing for a null web view; otherwise it turns on DOM storage, the app cache and
     * database storage.
     */
    public static void setupCacheSettings(WebView webView, Context context) {
        if (webView == null) {
            return;
        }

        //開啟 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // Set app cache api path to a suitable path.
        String appCacheDir = context.getCacheDir().getAbsolutePath() + "/localstorage/";
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        //開啟 database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);

        // Only below KitKat is the database path set by hand, pointing inside the app's own data
        // directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/localstorage/");
        }
    }

    /**
     * This must run before initView so that initView reuses this view instead of creating one;
     * externalWebView = true makes onDestroy leave the view alive.
     */
    public void attachWebView(Context context, @NonNull BridgeWebView webView, boolean clearHistoryOnUpdate) {
        this.webView = webView;
        this.clearHistoryOnUpdate = clearHistoryOnUpdate;
        externalWebView = true;
        initWebView(context, this.webView);
    }

    public void setOpenNewPageListener(WebJsHelper.IopenNewPage openNewPageListener) {
        this.openNewPageListener = openNewPageListener;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Arguments set by newInstance take priority; the activity's intent extras, read with the
        // same keys, are used only when the fragment has no arguments.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // From fragment.
            postData = arguments.getString("postData");
            setTitle(arguments.getString("title"));
            url = arguments.getString("link");
        } else {
            // From activity
            Intent intent = getActivity().getIntent();
            postData = intent.getStringExtra("postData");
            setTitle(intent.getStringExtra("title"));
            url = intent.getStringExtra("link");
        }

        tvRetry.setOnClickListener(v -> onRetryClick(v));
        setHasOptionsMenu(true);

        // The web view is still null here unless attachWebView was called first.
        if (webView == null) {
            webView = new BridgeWebView(getContext());
            initWebView(getContext(), webView);
            externalWebView = false;
        }

        // The helper receives the listener values as they are at this moment, so
        // setNavigationListener and setOpenNewPageListener need to run before initView for the
        // helper to see them.
        jsHelper = new WebJsHelper(this, webView, navigationListener, openNewPageListener);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutRoot.addView(webView);

        // Loading runs after the view has been added to the root layout, so the first page renders
        // in place.
        loadInitialUrl();
    }

    private void onRetryClick(View v) {
        reloadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These teardown steps run for both owned and attached views: the view is taken off the
        // root, its clients and bridge handler are unhooked, and it is blanked and its history
        // cleared.
        linearLayoutRoot.removeView(webView);
        webView.setDownloadListener(null);
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.setDefaultHandler(null);
        webView.loadUrl("about:blank");
        webView.clearHistory();

        // Only a web view this fragment created is cache-cleared and destroyed; an attached view
        // stays usable for its owner.
        if (webView != null && !externalWebView) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        jsHelper = null;
        navigationListener = null;
        openNewPageListener = null;
    }

    /**
     * Shared setup for both the attached and the self-created web view; it sets up the bridge
     * client, the chrome client and the default handler.
     */
    private void initWebView(Context context, BridgeWebView webView) {
        //settings
        setupWebSettings(webView, context);

        // Set down load listener.
        webView.setDownloadListener(new MyWebViewDownLoadListener());

        // Set WebViewClient of webView.
        webView.setWebViewClient(createWebViewClient());

        webView.setWebChromeClient(createWebChromeClient());

        webView.setDefaultHandler(defaultHandler);
    }

    /**
     * Always issues a GET request; postData is not used here.
     */
    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(this.url);
    }

    private void showLoadError() {
        loadError = true;
        showNoNetwork();
    }

    /**
     * When the web view already has a url, for example an attached view that is already showing a
     * page, nothing is reloaded. Otherwise the page is POSTed with postData encoded in the
     * platform default charset when postData is non-empty, and loaded with GET when it is empty.
     */
    private void loadInitialUrl() {
        if (loadError) {
            // Show network error.
            showLoadError();
            return;
        }

        if (webView.getUrl() != null) {
            return;
        }

        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes());
        }
    }

    private void showNoNetwork() {
        if (layoutNoNetwork == null) {
            return;
        }

        layoutNoNetwork.setVisibility(View.VISIBLE);
    }

    private void reloadPage() {
        // Alpha 0 keeps the view hidden while it reloads; onPageFinished sets alpha back to 1 only
        // when the reload succeeds.
        webView.setAlpha(0);
        hideNoNetwork();
        webView.reload();
    }

    private void hideNoNetwork() {
        if (layoutNoNetwork == null) {
            return;
        }

        layoutNoNetwork.setVisibility(View.GONE);
    }

    protected WebViewClient createWebViewClient() {
        // Urls are checked in a fixed order: bridge messages first, then the navigation listener,
        // the close-window url, tel, sms, mail, http, and last of all any other scheme.
        return new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Deal with callbacks from JS
                String protocol = Uri.parse(url).getScheme();
                // The bridge client claims its own message urls first, so these never reach the
                // listener or the scheme checks.
                if (super.shouldOverrideUrlLoading(webView, url)) {
                    return true;
                }

                // Let the navigation listener handle it first.
                if (navigationListener != null) {
                    // The host listener can claim any url before the built-in scheme handling
                    // runs.
                    if (navigationListener.shouldOverrideUrl(webView, url)) {
                        return true;
                    }
                }

                if (url.toLowerCase().startsWith("https://closewindow")) {
                    getActivity().finish();
                    return true;
                }

                if (protocol.equalsIgnoreCase("tel")) {
                    WebUtils.callPhone(getActivity(), url);
                    return true;
                }
                if (protocol.equalsIgnoreCase("sms") || protocol.equalsIgnoreCase("smsto")) {
                    // From Marshmallow on, SEND_SMS is a runtime permission. Without it the url is
                    // kept in pendingSmsUrl and sent from onRequestPermissionsResult once
                    // permission is granted; the url is claimed in every case.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 检查该权限是否已经获取
                        int hasPermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS);
                        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                            // 如果没有授予该权限，就去提示用户请求
                            pendingSmsUrl = url;
                            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, requestCodeSendSms);
                        } else {
                            WebUtils.sendTo(getActivity(), url);
                        }
                    } else {
                        WebUtils.sendTo(getActivity(), url);
                    }
                    return true;
                }
                if (protocol.equalsIgnoreCase("mailto") || protocol.equalsIgnoreCase("email")) {
                    WebUtils.sendTo(getActivity(), url);
                    return true;
                }

                if (protocol.startsWith("http")) {
                    if (url.contains(".pdf")) {
                        WebUtils.openPdf(getActivity(), url);
                        return true;
                    }
                    // Navigate to it
                    return false;
                }

                // Every other scheme is handed to an outside app through openExternal and never
                // loaded in the web view.
                WebUtils.openExternal(getActivity(), url);
                return true;
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(webView, request, errorResponse);
                int statusCode = errorResponse.getStatusCode();
            }

            /**
             * 处理https请求
             */
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After a failed load, the no-network layout stays up and the view stays
                // transparent; onPageStarted resets the flag for the next attempt.
                if (!loadError) {
                    hideNoNetwork();
                    CommonWebFragment.this.webView.setAlpha(1);
                }

                if (navigationListener != null) {
                    navigationListener.onPageFinished(url);
                }

                if (jsHelper != null) {
                    jsHelper.setCurrentUrl(url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The error flag is cleared before the listener and super are called, so a new
                // load starts clean even after an earlier failure.
                loadError = false;
                if (navigationListener != null) {
                    navigationListener.onPageStarted(url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any resource error reported through this callback marks the whole page as failed
                // and shows the no-network layout.
                showLoadError();
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);

                // Clearing here, after the first new history entry, leaves the newly loaded page
                // with no back history from earlier pages.
                if (clearHistoryOnUpdate) {
                    CommonWebFragment.this.webView.clearHistory();
                    clearHistoryOnUpdate = false;
                }
            }
        };
    }

    /**
     * The popup is built once and reused on later calls. fileChosen is reset on every show so the
     * dismiss listener can tell whether this round delivered a file.
     */
    private void showChoosePopup() {
        fileChosen = false;

        View popView = View.inflate(getContext(), R.layout.activity_web_popup_choose, null);
        if (choosePopup == null) {
            Button albumButton = popView.findViewById(R.id.btPopAlbum);
            Button cameraButton = popView.findViewById(R.id.btPopCamera);
            Button cancelButton = popView.findViewById(R.id.btPopCancel);

            choosePopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            choosePopup.setOutsideTouchable(true);
            choosePopup.setBackgroundDrawable(new ColorDrawable());
            choosePopup.setAnimationStyle(R.style.AnimationDropDownUp);

            choosePopup.setOnDismissListener(() -> onPopupDismiss());
            // Set click listener.
            albumButton.setOnClickListener(v -> onAlbumClick(v));
            cameraButton.setOnClickListener(v -> onCameraClick(v));
            cancelButton.setOnClickListener(v -> onCancelClick(v));
        }

        // Shown along the bottom edge of the root layout.
        choosePopup.showAtLocation(linearLayoutRoot, Gravity.BOTTOM, 0, 0);
    }

    /**
     * This also fires when deliverResult dismisses the popup, but by then fileChosen is true, so
     * the callbacks are not cleared.
     */
    private void onPopupDismiss() {
        if (!fileChosen) {
            clearUploadCallbacks();
        }
    }

    private void onAlbumClick(View v) {
        openGallery();
    }

    private void onCameraClick(View v) {
        requestCameraPermission();
    }

    private void onCancelClick(View v) {
        choosePopup.dismiss();
    }

    private void openGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // When the page gave no accept type, the picker falls back to images.
        i.setType(StringUtils.isEmpty(acceptType) ? "image/*" : acceptType);

        // The request code differs by API level: Lollipop and later use requestCodeChooser, which
        // onActivityResult pairs with uploadCallbackArray, and older versions use
        // requestCodeFileChooser, paired with uploadCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
            startActivityForResult(chooserIntent, requestCodeChooser);
        } else {
            startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCodeFileChooser);
        }
    }

    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera and external-storage write permissions are requested together, and the camera
            // opens only when the combined result is granted.
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> onCameraPermissionResult(granted), error -> logError(error));
        } else {
            openCamera();
        }
    }

    private void onCameraPermissionResult(Boolean granted) throws Exception {
        // On denial a dialog offering the settings screen is shown and the popup stays open.
        if (granted) {// 在android 6.0之前会默认返回true
            openCamera();
        } else {
            Utils.INSTANCE.showPermissionDialog(getContext(), getString(R.string.cannot_open_camera_title), getString(R.string.cannot_open_camera),
                    getString(R.string.cancel), getString(R.string.goSetting));
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    private void openCamera() {
        boolean isVideo = "video/*".equals(acceptType);
        String action = isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE;
        Intent takePictIntent = new Intent(action);
        if (takePictIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "photo_" + timeStamp;

            try {
                File photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imageFileName + ".jpg");

                // From Nougat on, a content uri must be used. Its authority is the package name
                // plus ".commonweb.provider", which must match a FileProvider declared in the
                // manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = getContext().getPackageName() + ".commonweb.provider";
                    cameraImageUri = FileProvider.getUriForFile(getContext(), authority, photoFile);
                    takePictIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    cameraImageUri = Uri.fromFile(photoFile);
                }

                // Video capture gets no output uri; cameraImageUri is cleared so that
                // onActivityResult relies only on the uri the camera returns.
                if (isVideo) {
                    takePictIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    takePictIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraImageUri = null;
                } else {
                    takePictIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                }
                startActivityForResult(takePictIntent, requestCodeCamera);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every download is handed off as an ACTION_VIEW intent for the url, run in a new task.
     */
    class MyWebViewDownLoadListener implements DownloadListener {
        private MyWebViewDownLoadListener() {}

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (progressBar == null) {
                    return;
                }

                // At 100 percent the bar hides; any lower value shows it again and updates the
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the screen title only when it is non-empty, is not a url
                // that starts with "http" and contains ".html", and is not "liteapp" in any case.
                if (getActivity() != null && !TextUtils.isEmpty(title)
                        && !(title.contains(".html") && title.startsWith("http")) && !title.equalsIgnoreCase("liteapp")) {
                    setTitle(title);
                }
            }

            // Older WebView versions call these openFileChooser overloads. Each overload stores
            // the single-Uri callback, records the accept type if one is given, and shows the same
            // picker popup.
            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                CommonWebFragment.this.uploadCallback = uploadMsg;
                acceptType = null;

                showChoosePopup();
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                CommonWebFragment.this.uploadCallback = uploadFile;
                CommonWebFragment.this.acceptType = acceptType;

                showChoosePopup();
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                CommonWebFragment.this.uploadCallback = uploadMsg;
                CommonWebFragment.this.acceptType = acceptType;

                showChoosePopup();
            }

            // Only the first accept type is used. Returning true means the fragment will answer
            // filePathCallback itself, either through deliverResult or with null through
            // clearUploadCallbacks.
            @RequiresApi
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                CommonWebFragment.this.uploadCallbackArray = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                acceptType = null;
                if (acceptTypes != null && acceptTypes.length > 0) {
                    acceptType = acceptTypes[0];
                }

                showChoosePopup();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.debug(logTag, "Js prompt -- url: " + url + ", msg: " + message + ", default: " + defaultValue);
                // Every prompt is confirmed without a value and reported as handled, so no prompt
                // dialog is shown.
                result.confirm();
                return true;
            }

            @Override
            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
            }
        };
    }

    /**
     * The helper gets the first chance to consume back, then the web view's history; false tells
     * the caller to carry out its default back action.
     */
    public boolean handleBackPress() {
        if (jsHelper.handleBackPress()) {
            return true;
        }

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    public void setNavigationListener(IWebNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Otto delivers every posted Intent here. The helper checks it for a share result, and the
     * ACTION_WEBVIEW_REFRESH action also reloads the current page.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        if (jsHelper != null) {
            jsHelper.handleShareResult(intent);
        }

        if ("ACTION_WEBVIEW_REFRESH".equals(intent.getAction())) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper sees every permission result first, including the SMS one handled below.
        if (jsHelper != null) {
            jsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // pendingSmsUrl is cleared whether or not permission was granted, so a denied send is
        // dropped rather than retried later.
        if (requestCode == requestCodeSendSms && pendingSmsUrl != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WebUtils.sendTo(getActivity(), pendingSmsUrl);
            }
            pendingSmsUrl = null;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel, dismissing the popup triggers its listener; with fileChosen still false, that
        // listener answers the upload callbacks with null.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (choosePopup != null) {
                choosePopup.dismiss();
            }
            return;
        }

        Uri result = null;
        // Only this branch returns before super.onActivityResult; every other branch falls through
        // to it.
        if (requestCode == requestCodeFileChooser && uploadCallback != null) {
            result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();

            deliverResult(result);
            return;
        } else if (requestCode == requestCodeChooser && uploadCallbackArray != null) {
            result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();

            deliverResult(result);
        } else if (requestCode == requestCodeCamera) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result == null && cameraImageUri != null) {
                result = cameraImageUri;
            }

            deliverResult(result);
        } else if (requestCode == 31000 && jsHelper != null) {
            if (resultCode == Activity.RESULT_OK) {
                jsHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers both pending callbacks with null and drops them, so the page's file input can be
     * used again.
     */
    private void clearUploadCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }

        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(null);
            uploadCallbackArray = null;
        }
    }

    /**
     * The single-Uri callback takes priority; the array callback gets the result wrapped in a
     * one-element array. fileChosen is set before the dismiss so the dismiss listener does not
     * clear anything further.
     */
    private void deliverResult(Uri result) {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(new Uri[]{result});
            uploadCallbackArray = null;
        }

        fileChosen = true;
        if (choosePopup != null) {
            choosePopup.dismiss();
        }
    }
}
