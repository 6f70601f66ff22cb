/*
 * Shows one web page in a fragment. The link, title and optional POST body come from the fragment
 * arguments, or from the host activity's Intent when there are none. initView configures the
 * WebView, registers with the event bus and loads the page by GET or POST. The WebViewClient hides
 * the page and spins a loading icon between page start and finish, swaps in a no-network layout
 * when offline, and closes the host when the signing callback URL is reached. The WebChromeClient
 * stores upload callbacks that onActivityResult later completes, and onNavigationBack lets an
 * IWebListener host step back through page history first.
 */
package com.solmero.android.borrow.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseFragment;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;

public class WebFragment extends BaseFragment implements IWebListener.NavigationBackListener {
    /**
     * Request code for the single-Uri upload callback; onActivityResult uses it to choose which
     * stored callback to complete.
     */
    private static final int fileChooserRequestCode = Constants.INSTANCE.nextId();
    /**
     * Request code for the Uri-array callback started from onShowFileChooser.
     */
    private static final int fileChooserLollipopRequestCode = Constants.INSTANCE.nextId();
    private static final String TAG = WebFragment.class.getName();

    @Res
    private ImageView imgLoading;
    @Res private Button btnRetry;
    @Res
    private View layoutNoNetwork;
    private WebView webView;
    private Animation loadingAnimation = null;

    /**
     * When non-empty, the page is posted with this body instead of being loaded by GET.
     */
    private String postData;
    private String link;
    private boolean loaded = false;

    /**
     * Pending upload callbacks. Each is set when a picker opens and cleared once onActivityResult
     * answers it, so a pick result is delivered only once.
     */
    protected ValueCallback<Uri> fileUploadCallback;
    protected ValueCallback<Uri[]> fileUploadCallbackArray;

    /**
     * initView prefers these arguments over the host Intent.
     */
    public static WebFragment newInstance(final String link, final String title, String postData) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        bundle.putString("title", title);
        bundle.putString("postData", postData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override public void initView(final Bundle savedInstanceState) {
        // Arguments take priority. The fallback reads Intent extras named postData, title and
        // link; WebViewActivity does not set these because it passes arguments instead.
        Bundle bundle = getArguments();
        if (bundle != null) {
            postData = bundle.getString("postData");
            setTitle(bundle.getString("title"));
            link = bundle.getString("link");
        } else {
            Intent intent = getActivity().getIntent();
            postData = intent.getStringExtra("postData");
            setTitle(intent.getStringExtra("title"));
            link = intent.getStringExtra("link");
        }

        setHasOptionsMenu(true);

        // The WebView must be set up before loadContent, which calls it directly.
        initWebView();
        OttoBus.register(this);

        loadContent();
    }

    @Override public void onFragmentShow() {
        // Reapplies a non-empty stored title each time this fragment is shown.
        if (!TextUtils.isEmpty(getTitle())) {
            setTitle(getTitle());
        }

        // Becomes the host's back listener while shown; onHiddenChanged clears it on hide, so a
        // hidden page is not asked to go back.
        if (getActivity() instanceof  IWebListener) {
            ((IWebListener)getActivity()).setNavigationBackListener(this);
        }
        super.onFragmentShow();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Undoes the bus registration from initView, then destroys the WebView to release it.
        OttoBus.unregister(this);

        if (webView != null) {
            webView.destroy();
        }
    }

    @Override public void onHiddenChanged(boolean hidden) {
        if (hidden && getActivity() instanceof  IWebListener) {
            ((IWebListener)getActivity()).setNavigationBackListener(null);
        }

        super.onHiddenChanged(hidden);
    }

    private void initWebView() {
        webView = (WebView) findView(rootView, R.id.webView);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are always loaded from the network, never from the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, HTTP content inside an HTTPS page is blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Remote WebView debugging is enabled only for debuggable builds on API 19 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The app's user-agent suffix is appended to the WebView default rather than replacing it.
        String userAgent = webView.getSettings().getUserAgentString() + BorrowApplication.Companion.getUserAgent();
        Log.debug(TAG, "userAgent: " + userAgent);
        webView.getSettings().setUserAgentString(userAgent);

        // Runs after webView is assigned; configureCache does nothing while it is null.
        configureCache();
    }

    private void loadContent() {
        // An empty postData loads link by GET. A value such as a=1&b=2 is posted to link as bytes
        // encoded with the platform default charset.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(link);
        } else {
            webView.postUrl(link, postData.getBytes());
        }
    }

    @Override public void onNetworkConnected() {
        super.onNetworkConnected();
        hideNoNetwork();
    }

    @Override public void onNetworkLost() {
        super.onNetworkLost();
        showNoNetwork();
    }

    private void showNoNetwork() {
        webView.setVisibility(View.GONE);
        layoutNoNetwork.setVisibility(View.VISIBLE);
    }

    private void hideNoNetwork() {
        webView.setVisibility(View.VISIBLE);
        layoutNoNetwork.setVisibility(View.GONE);

        // Reloads the page once the network is back.
        webView.reload();
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Reaching the fixed signing callback URL, the same one WebControllerActivity
                // builds into its signing link, posts ACTION_LOAD_CONDITION, finishes the host
                // activity and returns true so the WebView does not load it. Any other URL falls
                // through to the default handling.
                switch (url) {
                    case "https://loans.example/risk_assurance_callback.html" :
                        OttoBus.post("ACTION_LOAD_CONDITION", "");
                        getActivity().finish();
                        return true;
                    default:
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // Keeps the default SSL error handling, which cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override public void onPageFinished(final WebView view, final String url) {
                Log.debug(TAG, "onPageFinished: " + url);
                // The page stays transparent from onPageStarted until this point. If the network
                // is gone, the no-network layout replaces the page instead of revealing it.
                hideLoading();
                if (!BorrowApplication.Companion.isNetworkAvailable(getContext())) {
                    showNoNetwork();
                } else {
                    webView.setAlpha(1.0f);
                    super.onPageFinished(view, url);
                }
            }

            @Override public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Hides the page until it finishes loading, so only the spinner is visible
                // meanwhile.
                webView.setAlpha(0.0f);
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override public void onReceivedTitle(final WebView view, final String title) {
                super.onReceivedTitle(view, title);

                // 优先使用已设置的标题
                if (getTitle() == null && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            // These openFileChooser overloads carry no @Override. Each keeps the single-Uri
            // callback and starts a content picker under fileChooserRequestCode.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                fileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                fileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                startActivityForResult(Intent.createChooser(i, "File Browser"), fileChooserRequestCode);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                fileUploadCallback = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The page's requested types are not used, so the picker always asks for images.
                // Returning true takes ownership of filePathCallback, which onActivityResult
                // answers, with an empty array on cancel.
                openFileChooserForCallback(filePathCallback);
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, final String url, String message, String defaultValue, JsPromptResult result) {
                // Every JavaScript prompt is logged and confirmed at once; returning true
                // suppresses the default prompt dialog.
                Log.debug(TAG, "Js prompt -- url: " + url + ", msg: " + message + ", default: " + defaultValue);
                result.confirm();
                return true;
            }

            @Override public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
        };
    }

    /**
     * 设置Cache
     */
    public void configureCache() {
        // Works only after initWebView has set webView; before that it does nothing.
        if (webView == null) {
            return;
        }

        webView.getSettings().setDomStorageEnabled(true);

        // App cache files go under the activity's cache directory in a localstorage folder.
        String localStoragePath = getActivity().getCacheDir().getAbsolutePath() + "/localstorage/";
        webView.getSettings().setAppCachePath(localStoragePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Below API 19, the database path is set explicitly under the app's data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/localstorage/");
        }
    }

    public void showLoading() {
        imgLoading.setVisibility(View.VISIBLE);

        // The animation is built on first use and reused afterwards; each turn takes 1000 ms, and
        // it repeats until hideLoading cancels it.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setRepeatMode(-1);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
        }

        imgLoading.startAnimation(loadingAnimation);
    }

    public void hideLoading() {
        // If showLoading never ran, there is no animation to stop and the icon's visibility is
        // left unchanged.
        if (loadingAnimation == null) {
            return;
        }

        loadingAnimation.cancel();
        imgLoading.clearAnimation();
        imgLoading.setVisibility(View.GONE);
    }

    // 打开文件管理
    private void openFileChooserForCallback(ValueCallback<Uri[]> filePathCallback) {
        // Always asks for images through a system chooser, under the array request code.
        fileUploadCallbackArray = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, fileChooserLollipopRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Single-Uri path: a cancelled pick or a missing intent sends null. The callback is
        // cleared so it is answered only once, and this path returns before reaching super.
        if (requestCode == fileChooserRequestCode && fileUploadCallback != null) {
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
            return;
        } else if (requestCode == fileChooserLollipopRequestCode && fileUploadCallbackArray != null) {
            Uri result = null;

            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }

            // Array path: a picked item becomes a one-element array, otherwise an empty array.
            // Unlike the single-Uri path, it continues on to super.
            if (result != null) {
                fileUploadCallbackArray.onReceiveValue(new Uri[] {result});
            } else {
                fileUploadCallbackArray.onReceiveValue(new Uri[0]);
            }
            fileUploadCallbackArray = null;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onNavigationBack() {
        // Returns whether the host may leave. If the page has history, it steps back and returns
        // false: after loading A then B, a back press shows A and the host stays. With no history
        // it returns true.
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        } else {
            return true;
        }
    }
}
