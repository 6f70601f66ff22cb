/*
 * Opens a bridged web page in its own activity and answers the page's JavaScript bridge calls. The
 * static launchers build the Intent, optionally appending the current login token as a jwt query
 * parameter, and pass init data, a close-on URL and title-bar settings as extras. onCreate
 * registers one handler per bridge call name. Each handler parses the JSON the page sends and then
 * replies through the CallBackFunction, opens another web page or deposit screen, or routes a URI
 * through the router. When the page navigates to the close-on URL, the activity finishes and posts
 * an event so other live instances can notify their pages.
 */
package com.solmero.android.borrow.ui.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.ui.deposit.DepositUtils;
import com.solmero.android.borrow.ui.deposit.DepositWebActivity;
import com.solmero.android.borrow.util.JWTHelper;
import com.solmero.android.borrow.web.BorrowerWebActivity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.solmero.android.dialog.LoadingHelper;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.OnApiFailed;
import com.solmero.android.network.retrofit.RetrofitAdapter;
import com.solmero.android.router.Callback;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.URI;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebControllerActivity extends BorrowerWebActivity implements OnApiFailed {

    /**
     * Created in onCreate with this activity as the failure listener, so failed requests reach
     * onFailed; every pending request is cancelled in onDestroy.
     */
    private RetrofitAdapter retrofitAdapter;
    /**
     * Created in onCreate; showLoadingDialog and dismissLoading depend on it being set first.
     */
    private LoadingHelper loadingHelper;

    /**
     * 加载到该url时关闭页面
     */
    private String blockUrl;

    /**
     * 返回启动时传入的初始化数据
     */
    private BridgeHandler initDataHandler = (data, function) -> {
        handleInitData(data, function);
    };

    /**
     * 处理JS获取原生数据的请求
     */
    private BridgeHandler nativeDataHandler = (data, function) -> {
        handleNativeData(data, function);
    };

    /**
     * 打开新的webPage
     */
    private BridgeHandler openNewPageHandler = (data, function) -> {
        handleOpenNewPage(data, function);
    };

    /**
     * 默认没有注册的处理事件
     */
    private BridgeHandler defaultHandler = (data, function) -> {
        handleDefault(data, function);
    };

    /**
     * Bound to the bridge name DR_OpenUri in onCreate.
     */
    private BridgeHandler openUriHandler = (data, function) -> {
        handleOpenUri(data, function);
    };

    /**
     * Bound to the bridge name DR_GetJwtToken in onCreate.
     */
    private BridgeHandler jwtTokenHandler = (data, function) -> {
        handleGetJwtToken(data, function);
    };

    /**
     * 进入Web页面。
     *
     * @param context     context
     * @param linkAddress link address.
     * @param title       title
     */
    public static void startPage(Context context, String linkAddress, String title, boolean hideTitleBar) {
        // Plain launch: no init data, no close-on URL, and request capturing enabled.
        launchWebPage(context, linkAddress, title, null, hideTitleBar, null, true);
    }

    /**
     * Same as startPage, but the link carries the last login token; see startPageWithJwt.
     */
    public static void startAuthenticatedPage(Context context, String linkAddress, String title, boolean hideTitleBar) {
        startPageWithJwt(context, linkAddress, title, null, hideTitleBar, null);
    }

    public static void startAuthenticatedPageSimple(Context context, String linkAddress, String title) {
        // Keeps the title bar visible.
        startAuthenticatedPage(context, linkAddress, title, false);
    }

    public static void startPageWithJwt(Context context, String linkAddress, String title, String initData, boolean hideTitleBar, String blockUrl) {
        // Chooses the separator so the token becomes one more query parameter: page?x=1 becomes
        // page?x=1&jwt=<token>, and page becomes page?jwt=<token>.
        if (linkAddress.contains("?")) {
            linkAddress = linkAddress + "&jwt=" + FastLogin.getLastToken();
        } else {
            linkAddress = linkAddress + "?jwt=" + FastLogin.getLastToken();
        }
        launchWebPage(context, linkAddress, title, initData, hideTitleBar, blockUrl, true);
    }

    /**
     * @param isCaptureDataEnable 当有请求时，是否需要捕获处理
     */
    public static void launchWebPage(Context context,
                                     String linkAddress,
                                     String title,
                                     String initData,
                                     boolean hideTitleBar,
                                     String blockUrl,
                                     boolean isCaptureDataEnable) {
        // handleInitData reads the initData extra back, and onCreate reads the blockUrl extra.
        Intent intent = new Intent(context, WebControllerActivity.class);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_TITLE", title);
        intent.putExtra("com.solmero.android.common.ACTION_WEB_PAGE_EXTRA_LINK", linkAddress);
        if (initData != null) {
            intent.putExtra("initData", initData);
        }
        // An empty close-on URL is not stored, so onCreate reads null and shouldOverrideUrl skips
        // the comparison.
        if (!TextUtils.isEmpty(blockUrl)) {
            intent.putExtra("blockUrl", blockUrl);
        }
        intent.putExtra("hideTitleBar", hideTitleBar);
        intent.putExtra("isCaptureDataEnabled", isCaptureDataEnable);
        // A context that is not an activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there; an activity context keeps the new page in its own task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * handleGetJwtToken calls this with false, so the user cannot dismiss the dialog while the
     * token is fetched.
     */
    public void showLoadingDialog(boolean cancelable) {
        loadingHelper.show(cancelable);
    }

    public void dismissLoading(boolean force) {
        loadingHelper.dismiss(force);
    }

    /**
     * 根据type返回签约地址或跳转存管页面
     */
    private void handleNativeData(String data, CallBackFunction function) {
        // Expects JSON such as {"type":"guarantee","data":{"loanId":"42"}}. guarantee replies with
        // the signing URL for that loan id. Any type containing deposit, such as depositActivity,
        // opens a deposit screen and sends no reply. Other types, including a missing type
        // (optString yields an empty string), do nothing. Malformed JSON is only logged, so the
        // page gets no callback.
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.optString("type");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if ("guarantee".equals(type)) {
                handleGetSignUrl(dataObject.optString("loanId"), function);
            } else if (type.contains("deposit")) {
                openDepositPage(type, dataObject.optString("loanAppId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开新的Web页面
     */
    private void handleOpenNewPage(String data, CallBackFunction function) {
        // Reads data.url and data.isNavHidden, which is false when absent. Child pages start with
        // request capturing disabled and a one-space title.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            String linkAddress = dataObject.optString("url");
            boolean isNavHidden = dataObject.optBoolean("isNavHidden");
            String type = jsonObject.optString("type");
            // Only the blockUrlAction type forwards data.blockUrl, so only then does the child
            // page close itself when it reaches that URL.
            if ("blockUrlAction".equals(type)) {
                launchWebPage(this, linkAddress, " ", null, isNavHidden, dataObject.optString("blockUrl"), false);
            } else {
                launchWebPage(this, linkAddress, " ", null, isNavHidden, null, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回启动时传入的初始化数据
     */
    private void handleInitData(String data, CallBackFunction function) {
        // Replies with the initData extra given at launch, or null when the launcher passed none.
        if (function != null) {
            function.onCallBack(getIntent().getStringExtra("initData"));
        }
    }

    /**
     * Receives bridge calls whose name has no registered handler. It only logs the payload and
     * answers with a fixed placeholder string.
     */
    private static void handleDefault(String data, CallBackFunction function) {
        Log.info("JSBridge", "received js data: " + data);
        if (function != null) {
            function.onCallBack("response data");
        }
    }

    /**
     * 处理dr协议跳转
     */
    private void handleOpenUri(String data, CallBackFunction function) {
        try {
            // Turns the inherited captureDataEnabled flag on before routing, whatever the launch
            // flag was.
            captureDataEnabled = true;
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("uri");
            // A string that is not a valid URI throws here, and the catch below answers it with
            // DR_OPEN_FAIL.
            final URI uri = new URI(url);
            if (TextUtils.isEmpty(uri.getScheme())) {
                url = jsonObject.optString("uri");
                url = URLDecoder.decode(url, "utf-8");
            }
            // OCR URIs request camera and storage permission first. RxPermissions emits true only
            // when both are granted, and openUriIfAllowed then routes the URI.
            if (url.contains("drm-sdk://ocr.drm")) {
                final String targetUrl = url;
                new RxPermissions(this)
                        // 尝试申请打开相机权限
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> openUriIfAllowed(targetUrl, function, granted),
                                this::onPermissionError);
            } else {
                // The router's return value goes straight back to the page. Errors are prefixed
                // with DR_OPEN_FAIL so the page can tell them apart from a return value.
                Router.openUri(this, url, new Callback() {
                    @Override public void onSuccess(String returnValue) {
                        function.onCallBack(returnValue);
                    }

                    @Override public void onError(Throwable e) {
                        function.onCallBack("DR_OPEN_FAIL " + e.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            function.onCallBack("DR_OPEN_FAIL " + e.toString());
        }
    }

    /**
     * When permission is denied, the page gets no reply; only the permission dialog is shown.
     */
    private void openUriIfAllowed(final String url, final CallBackFunction function, Boolean granted)
            throws Exception {
        if (granted) {
            Router.openUri(this, url, new Callback() {
                @Override public void onSuccess(String returnValue) {
                    function.onCallBack(returnValue);
                }

                @Override public void onError(Throwable e) {
                    function.onCallBack("DR_OPEN_FAIL " + e.toString());
                }
            });
        } else {
            Utils.instance.showPermissionDialog(this, getString(R.string.cannot_open_camera_title),
                    getString(R.string.cannot_open_camera),
                    getString(R.string.cancel),
                    getString(R.string.goSetting));
        }
    }

    /**
     * An error from the permission request shows the same dialog as a denial and also leaves the
     * page without a reply.
     */
    private void onPermissionError(final Throwable e) throws Exception {
        Utils.instance.showPermissionDialog(this, getString(R.string.cannot_open_camera_title),
                getString(R.string.cannot_open_camera),
                getString(R.string.cancel),
                getString(R.string.goSetting));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets pages loaded in this activity set cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Read once here; shouldOverrideUrl compares every navigation against it.
        blockUrl = getIntent().getStringExtra("blockUrl");
        // Each name must match what the page's JavaScript calls through the bridge; a call under
        // any other name reaches defaultHandler.
        webView.registerHandler("DR_OpenUri", openUriHandler);
        webView.registerHandler("DR_OpenNewPage", openNewPageHandler);
        webView.registerHandler("UL_getNativeData", nativeDataHandler);
        webView.registerHandler("DR_GetJwtToken", jwtTokenHandler);
        webView.setDefaultHandler(defaultHandler);
        // This activity is both the context and the failure listener, so API failures land in
        // onFailed.
        retrofitAdapter = new RetrofitAdapter(this, this);
        loadingHelper = new LoadingHelper(this);
    }

    @Override
    public void onDestroy() {
        // Force-dismisses the dialog and drops pending requests before the base teardown runs.
        loadingHelper.dismiss(true);
        retrofitAdapter.cancelAll();
        super.onDestroy();
    }

    /**
     * 跳转Deposit
     */
    private void openDepositPage(String type, String loanAppId) {
        // Maps the bridge type to a deposit flow. depositOpenAccount starts APPLICATION,
        // depositActivity starts ACTIVATE, depositRebindCard starts REBIND and depositOpenAuth
        // starts AUTHORIZATION_REOPEN, each for the given loanAppId. depositProtocol opens
        // protocol binding without the loan id. Any other type, such as depositFoo, does nothing.
        switch (type) {
            // 开户
            case "depositOpenAccount":
                DepositWebActivity.launch(this, "APPLICATION", loanAppId,
                        "", "", true);
                break;
            // 激活
            case "depositActivity":
                DepositWebActivity.start(this, "ACTIVATE", loanAppId, true);
                break;
            // 重新绑卡
            case "depositRebindCard":
                DepositWebActivity.start(this, "REBIND", loanAppId, true);
                break;
            // 授权重新打开
            case "depositOpenAuth":
                DepositWebActivity.start(this, "AUTHORIZATION_REOPEN", loanAppId,
                        true);
                break;
            // 协议
            case "depositProtocol":
                DepositUtils.startProtocolBindingActivity(this, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * 构建签约页面的url
     */
    private String buildSignUrl(String sessionKey, String aid) {
        // Joins the SIGN_HOST string resource, the dr/index.html path, the session key as token,
        // the loan id as applicationId, the current user's aid as borrowerId, and a fixed
        // callbackPage. WebFragment finishes its activity when a page navigates to that same
        // callback URL.
        return getString(R.string.SIGN_HOST)
                + "dr/index.html?token=" + sessionKey + "&applicationId=" + aid +
                "&borrowerId=" + UserStatus.getUser().getAid()
                + "&callbackPage=https://loans.example/risk_assurance_callback.html";
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // The match is exact string equality, so a URL that differs only by a query or a trailing
        // slash does not close the page. On a match, the activity finishes, posts the blocked
        // event and returns true instead of deferring to the base class.
        if (blockUrl != null && url.equals(blockUrl)) {
            finish();
            OttoBus.post("ACTION_JSBRIDGE_URL_BLOCKED", "");
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    @Subscribe
    public void onSubscribe(final Intent intent) {
        // The instance that posted the blocked event is already finishing, so only other live
        // instances send {"result":true} to their page's UL_nativeSendDataToJs handler.
        if ("ACTION_JSBRIDGE_URL_BLOCKED".equals(intent.getAction())) {
            if (webView != null && !isFinishing()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("result", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.callHandler("UL_nativeSendDataToJs", object.toString(), null);
            }
        } else if ("ACTION_DEPOSIT_RESULT".equals(intent.getAction())) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    /**
     * 返回签约页面的url
     */
    private void handleGetSignUrl(String aid, CallBackFunction function) {
        // Replies with {"url": signing URL}; if building the JSON fails, the reply is an empty
        // object.
        String sessionKey = UserStatus.getSessionKey();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("url", buildSignUrl(sessionKey, aid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (function != null) {
            function.onCallBack(jsonData.toString());
        }
    }

    /**
     * 获取JwtToken并回传给JS
     */
    private void handleGetJwtToken(String data, CallBackFunction function) {
        // Nothing is fetched when there is no callback. Otherwise a non-cancelable dialog covers
        // the fetch and is dismissed in both outcomes. Success replies with {"JwtToken": jwt};
        // failure, or a JSON error, replies with null.
        if (function != null) {
            showLoadingDialog(false);
            JWTHelper.fetchJwtToken(new JWTHelper.JWTCallBack() {
                @Override
                public void onSuccess(String jwt) {
                    dismissLoading(true);
                    JSONObject jsonData = new JSONObject();
                    String result = null;
                    try {
                        jsonData.put("JwtToken", jwt);
                        result = jsonData.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(result);
                }

                @Override
                public void onFailure() {
                    dismissLoading(true);
                    function.onCallBack(null);
                }
            });
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailed(Object request, String code, @Nullable ContentWrapper<?> contentWrapper) {
        dismissLoading(true);
        Log.error("Webcontroller", code);
    }
}
