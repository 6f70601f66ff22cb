/*
 * Hosts the web page for a deposit-account step (opening, activation, rebind, password,
 * authorization, phone change, charge) and turns the page's final redirect into app navigation.
 * Static starters put the step type, loan id and either a ready URL with a request body or
 * identity fields into the intent. When no URL is given, initView asks the server for one per
 * type; the success consumer stores the URL and body in shared fields and loadDepositUrl opens it.
 * The WebViewClient then watches for the callback constants and finishes, navigates or posts a bus
 * event.
 */
package com.solmero.android.borrow.ui.deposit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.entity.DepositUrlEntity;
import com.solmero.android.borrow.ui.widgets.DepositDialog;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class DepositWebActivity extends BaseActivity {
    private static final String TAG = DepositWebActivity.class.getSimpleName();

    private String type;
    private String loanAppId;
    private WebView webView;

    private String requestBody = null;

    private String depositUrl;

    /**
     * Maps a step type to its title string resource. APPLICATION and ACTIVATE share one title, and
     * CHARGE has a title even though requestDepositUrl has no case for it.
     */
    public static final Map depositTitles = new HashMap<String, Integer>();
    static {
        depositTitles.put("APPLICATION", R.string.depositTitleApplication);
        depositTitles.put("ACTIVATE", R.string.depositTitleApplication);
        depositTitles.put("REBIND", R.string.depositTitleRebind);
        depositTitles.put("PASSWORD", R.string.depositTitlePassword);
        depositTitles.put("AUTHORIZATION_REOPEN", R.string.depositTitleAuthorization);
        depositTitles.put("PHONE_MODIFICATION", R.string.depositTitleModifyPhone);
        depositTitles.put("CHARGE", R.string.depositTitleRepay);
    }

    /**
     * Same as launch but with no name or id, so the realName and ssn extras are left out.
     */
    public static void start(Context context, String type, String loanAppId, boolean showHint) {
        launch(context, type, loanAppId, "", "", showHint);
    }

    /**
     * Name and id become the realName and ssn extras only when non-empty; requestDepositUrl reads
     * them for the APPLICATION request.
     */
    public static void launch(Context context, String type, String loanAppId, String name, String id, boolean showHint) {
        Intent intent = new Intent(context, DepositWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("show_hint", showHint);
        intent.putExtra("loanAppId", loanAppId);
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("realName", name);
        }
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("ssn", id);
        }
        // An Activity caller gets a result under request code 1008. Any other context starts the
        // screen with no result path.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1008);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Always uses type REBIND. The sequel flag becomes isFromApplication, which
     * navigateAfterDeposit reads after the rebind callback.
     */
    public static void startRebind(Context context, String loanId, boolean showHint, boolean sequel) {
        Intent intent = new Intent(context, DepositWebActivity.class);
        intent.putExtra("isFromApplication", sequel);
        intent.putExtra("show_hint", showHint);
        intent.putExtra("loanAppId", loanId);
        intent.putExtra("type", "REBIND");
        context.startActivity(intent);
    }

    /**
     * The page URL and body come from the caller, so initView loads them directly and skips the
     * server request.
     */
    public static void startForUrl(Activity activity, String type, String url, String data, int requestCode) {
        Intent intent = new Intent(activity, DepositWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Pressing the only button dismisses the dialog and finishes the given activity, so a failed
     * URL request closes the deposit screen.
     */
    public static void showRetryDialog(final Activity activity, String message) {
        Dialog dialog = new DepositDialog(activity)
                .setTitle(R.string.depositDialogPleaseRetry)
                .setContentText(message)
                .setPositiveButton(R.string.i_see, clickedDialog -> dismissAndFinish(activity, clickedDialog))
                .build();
        dialog.show();
        // The dialog is also passed to VdsAgent when isRightClass reports a match; the same check
        // guards the other VdsAgent calls here.
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }

    private static void dismissAndFinish(Activity activity, Dialog dialog) {
        dialog.dismiss();
        activity.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_deposit_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        final boolean showHint = getIntent().getBooleanExtra("show_hint", false);
        type = getIntent().getStringExtra("type");
        loanAppId = getIntent().getStringExtra("loanAppId");
        // Only the entry counter in preferences is updated here; the boolean result is not used.
        checkEntryLimit(type);

        // The WebView must exist before loadDepositUrl or the delayed dismiss below, both of which
        // use webView.
        initWebView();

        String url = getIntent().getStringExtra("url");
        String data = getIntent().getStringExtra("data");
        // A caller-supplied URL takes priority, and the type-based request further down is skipped
        // in that case.
        if (!TextUtils.isEmpty(url)) {
            depositUrl = url;
            requestBody = data;
            loadDepositUrl();
        }

        // With the hint on, this 3-second dialog stands in for the loading view: requestDepositUrl
        // gets !showHint, so both are never shown together.
        if (showHint) {
            final Dialog loading = new DepositDialog(this).showLoading();
            loading.setCanceledOnTouchOutside(false);
            loading.show();
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(loading);
            }
            // Wait 3 seconds then dismiss the hint
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dismiss is wrapped in a try because it runs 3 seconds later, when
                        // the dialog may no longer be attached to a live window.
                        loading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 3000);
        }

        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(type)) {
            requestDepositUrl(!showHint, type);
        }

        // The title starts empty, and onReceivedTitle fills it in from the page.
        setTitle(null);
    }

    private void initWebView() {
        webView = (WebView) findView(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // JavaScript is on and caching is off, so each load fetches the page fresh from the
        // network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(createWebViewClient());
        WebChromeClient chromeClient = createWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        if (VdsAgent.isRightClass("android/webkit/WebView", "setWebChromeClient", "(Landroid/webkit/WebChromeClient;)V",
                "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }
        // Enable web view debugging in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the FLAG_DEBUGGABLE bit, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP resources inside an HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The app's own agent string is appended to the default WebView user agent, not put in its
        // place.
        String userAgent = webView.getSettings().getUserAgentString() + BorrowApplication.Companion.getUserAgent();
        Log.debug(TAG, "userAgent: " + userAgent);
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Limits APPLICATION and ACTIVATE entries to three per 10-minute window, using the stored time
     * and count. Example: the first entry after 600,000 ms resets the count to 0 and stores now.
     * Later entries raise it to 1, 2 and 3. A fourth within the window yields count 4 > 3 and
     * returns true without saving, so the count stays 3. Other types return false and change
     * nothing.
     */
    private boolean checkEntryLimit(String type) {
        if ("APPLICATION".equals(type) ||
                "ACTIVATE".equals(type)) {
            long now = System.currentTimeMillis();
            // Once the window has ended, the count goes back to 0 and this entry becomes the start
            // of a new window; this entry itself is not counted.
            if (now - getEntryTime() > 600 * 1000) {
                saveEntryCount(0);
                saveEntryTime(now);
            } else {
                long entryCount = getEntryCount();
                entryCount++;
                if (entryCount > 3) {
                    return true;
                }
                saveEntryCount((int) entryCount);
            }
        }
        return false;
    }

    /**
     * hasLoading controls only the base loading view. Each case builds a callback URL for its
     * type, subscribes on the IO scheduler and hands the result to the shared success and error
     * consumers on the main thread.
     */
    private void requestDepositUrl(boolean hasLoading, final String type) {
        if (hasLoading) {
            showLoading(false);
        }

        final Retrofit retrofit = NetworkFactory.getRetrofit();
        DepositRequest request;
        int typeIndex;
        // Converts the type string to an index for the second switch. Unknown types and CHARGE map
        // to -1, which matches no case, so no request is sent.
        switch (type) {
            case "APPLICATION":
                typeIndex = 0;
                break;
            case "ACTIVATE":
                typeIndex = 1;
                break;
            case "PASSWORD":
                typeIndex = 2;
                break;
            case "REBIND":
                typeIndex = 3;
                break;
            case "AUTHORIZATION_REOPEN":
                typeIndex = 4;
                break;
            case "PHONE_MODIFICATION":
                typeIndex = 5;
                break;
            default:
                typeIndex = -1;
                break;
        }
        switch (typeIndex) {
            case 3: // REBIND
                final String callbackUrl = buildCallbackUrl(DepositConstants.CALLBACK_REBIND);
                addDisposable(retrofit.create(DepositRequest.class).getRebindUrl(loanAppId, callbackUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getRebindUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
            case 0: // APPLICATION
                String url = buildCallbackUrl(DepositConstants.CALLBACK_APPLICATION);
                // These extras are set only by launch with a non-empty name or id; otherwise the
                // values passed on are null.
                String realName = getIntent().getStringExtra("realName");
                String idNumber = getIntent().getStringExtra("ssn");
                request = retrofit.create(DepositRequest.class);
                addDisposable(request.getApplicationUrl(realName, idNumber, loanAppId, url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getApplicationUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
            case 1: // ACTIVATE
                final String activationCallbackUrl = buildCallbackUrl(DepositConstants.CALLBACK_ACTIVATION);
                request = retrofit.create(DepositRequest.class);
                addDisposable(request.getActivationUrl(loanAppId, activationCallbackUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getActivationUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
            case 5: // PHONE_MODIFICATION
                url = buildCallbackUrl(DepositConstants.CALLBACK_PHONE_MODIFICATION);
                addDisposable(retrofit.create(DepositRequest.class).getPhoneModificationUrl(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getPhoneModificationUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
            case 4: // AUTHORIZATION_REOPEN
                url = buildCallbackUrl(DepositConstants.CALLBACK_AUTHORIZATION);
                addDisposable(retrofit.create(DepositRequest.class).getAuthorizationUrl(loanAppId, url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getAuthorizationUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
            case 2: // PASSWORD
                url = buildCallbackUrl(DepositConstants.CALLBACK_PASSWORD);
                addDisposable(retrofit.create(DepositRequest.class).getPasswordUrl(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(ApiInterceptor.create("getPasswordUrl"))
                        .subscribe(successConsumer, errorConsumer));
                break;
        }
    }

    /**
     * Appends the constant to the server's callback endpoint as the callbackUrl query value,
     * without URL-encoding it. The server URL is requested with this value, but
     * shouldOverrideUrlLoading compares page URLs against the bare constant.
     */
    public static String buildCallbackUrl(String type) {
        String url = UrlBuilder.getBaseUrl() + "api/v2/borrower/deposit/callback?callbackUrl=";
        url = url + type;
        return url;
    }

    /**
     * Stores both the URL and the POST body before loading, because loadDepositUrl reads the
     * fields, not parameters.
     */
    private Consumer<ContentWrapper<DepositUrlEntity>> successConsumer =
            new Consumer<ContentWrapper<DepositUrlEntity>>() {
        @Override
        public void accept(ContentWrapper<DepositUrlEntity> entity) throws Exception {
            DepositUrlEntity urlEntity = entity.getContent();
            depositUrl = urlEntity.getDepositUrl();
            requestBody = urlEntity.getDepositRequestBody();
            hideLoading(true);
            loadDepositUrl();
        }
    };

    /**
     * On any request failure, shows the throwable's message in the retry dialog, which finishes
     * this screen when pressed.
     */
    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            hideLoading(true);
            showRetryDialog(DepositWebActivity.this, throwable.getMessage());
        }
    };

    /**
     * Does nothing until depositUrl is set. An empty body loads the URL with GET; otherwise the
     * body's bytes are sent as a POST in the platform default charset.
     */
    private void loadDepositUrl() {
        if (TextUtils.isEmpty(depositUrl)) return;

        if (TextUtils.isEmpty(requestBody)) {
            webView.loadUrl(depositUrl);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl(webView, depositUrl);
            }
        } else {
            webView.postUrl(depositUrl, requestBody.getBytes());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bus unregister runs before the WebView is destroyed; the null check covers a destroy
        // before initView has set webView.
        OttoBus.unregister(this);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean hideToolbar() {
        return false;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Reloads whatever page the WebView currently holds; it does not request a fresh deposit
        // URL.
        webView.reload();
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        ToastUtil.show(this, R.string.web_offline);
    }

    /**
     * A phone change opens the binding screen in modify mode, using the loan id from Utils rather
     * than the intent. The other results go to DepositUtils: activate is true for application or
     * activation, or when the intent set isFromApplication. The screen always finishes afterwards.
     */
    private void navigateAfterDeposit(boolean rebind, boolean modifyPhone, boolean activate) {
        if (modifyPhone) {
            Intent intent = new Intent(this, DepositProtocolBindingActivity.class);
            intent.putExtra("isModifyPhoneNumber", true);
            intent.putExtra("loanAppId", String.valueOf(Utils.instance.getLoanAppId()));
            startActivity(intent);
        } else {
            DepositUtils.startProtocolBindingActivity(this, rebind, activate || getIntent().getBooleanExtra("isFromApplication", false));
        }
        finish();
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Each callback is matched by exact string equality on the whole URL, and
                // returning true stops the WebView from loading it.
                if (DepositConstants.CALLBACK_APPLICATION.equals(url) || DepositConstants.CALLBACK_ACTIVATION.equals(url)) {
                    navigateAfterDeposit(false, false, true);
                    finish();
                    return true;
                }
                if (DepositConstants.CALLBACK_PASSWORD.equals(url)) {
                    ToastUtil.show(DepositWebActivity.this, R.string.deposit_set_success);
                    // Password and authorization show a toast, post a bus event and finish 2
                    // seconds later so the toast can be seen. Charge below sets RESULT_OK and
                    // finishes right away.
                    OttoBus.post("ACTION_DEPOSIT_RESULT", "PASSWORD");
                    finishDelayed();
                    return true;
                }
                if (DepositConstants.CALLBACK_PHONE_MODIFICATION.equals(url)) {
                    navigateAfterDeposit(false, true, false);
                    finish();
                    return true;
                }
                if (DepositConstants.CALLBACK_REBIND.equals(url)) {
                    navigateAfterDeposit(true, false, false);
                    finish();
                    return true;
                }
                if (DepositConstants.CALLBACK_CHARGE.equals(url)) {
                    ToastUtil.show(DepositWebActivity.this, "充值成功");
                    OttoBus.post("ACTION_DEPOSIT_RESULT", "CHARGE");
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                if (DepositConstants.CALLBACK_AUTHORIZATION.equals(url)) {
                    ToastUtil.show(DepositWebActivity.this, R.string.deposit_set_success);
                    OttoBus.post("ACTION_DEPOSIT_RESULT", "AUTHORIZATION_REOPEN");
                    finishDelayed();
                    return true;
                }
                // Any URL that matches no callback is left to the default behaviour and loads in
                // the WebView.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only the base handling runs, so an SSL error is not proceeded past here.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.debug(TAG, "onPageFinished: " + url);
                // Without a network the base handling is skipped.
                if (!BorrowApplication.Companion.isNetworkAvailable(DepositWebActivity.this)) {
                    return;
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        };
    }

    /**
     * Posted on the WebView, so the result and finish run on the main thread after 2000 ms.
     */
    private void finishDelayed() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        }, 2000);
    }

    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // An empty or null page title keeps the current toolbar title.
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                Log.debug(TAG, "Js prompt -- url: " + url + ", msg: " + message + ", default: " + defaultValue);
                // Every JavaScript prompt is logged and confirmed with no value, and returning
                // true means no prompt dialog is shown.
                jsPromptResult.confirm();
                return true;
            }

            @Override
            public void onCloseWindow(WebView webView) {
                super.onCloseWindow(webView);
            }
        };
    }

    /**
     * The window start is stored in the default user preferences, so it survives closing this
     * screen and drives checkEntryLimit.
     */
    private void saveEntryTime(long milliseconds) {
        UserStorageUtils.getDefaultPreferences()
                .edit()
                .putLong("key_deposit_entry_time", milliseconds)
                .apply();
    }

    private long getEntryTime() {
        // Returns 0 if the time was never saved, so the first check always sees an expired window
        // and resets the count.
        return UserStorageUtils.getDefaultPreferences()
                .getLong("key_deposit_entry_time", 0);
    }

    private void saveEntryCount(int entryCount) {
        UserStorageUtils.getDefaultPreferences()
                .edit()
                .putInt("key_deposit_entry_counts", entryCount)
                .apply();
    }

    private int getEntryCount() {
        // Returns 0 if no count was saved; saveEntryCount writes the count under the same key.
        return UserStorageUtils.getDefaultPreferences()
                .getInt("key_deposit_entry_counts", 0);
    }
}
