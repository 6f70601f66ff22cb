package com.solmero.android.borrow.web;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.solmero.android.common.utils.Log;
import com.solmero.android.router.Callback;
import com.solmero.android.router.Router;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 与原生之间的 JS 桥：登记页面调用的处理方法，并把结果交给页面。
 * <ul>
 * <li>DR_NativeCall：页面要求的导航栏设置等，交给 IWebNavigationListener.onNativeCall</li>
 * <li>DR_OpenNewPage：打开新的 H5 页面，交给 IopenNewPage</li>
 * <li>DR_OpenUri：按路由打开原生模块，结果回给页面</li>
 * <li>DR_OnAppBack：当前页面自己处理返回键</li>
 * <li>DR_EnableOnResumeNotification：页面回到前台时通知当前页面</li>
 * </ul>
 */
public class WebJsHelper {
    private static final String TAG = "WebJsHelper";

    /**
     * 打开新页面
     */
    public interface IopenNewPage {
        void handleJsOpenPage(JSONObject data, CallBackFunction function);
    }

    private final Fragment fragment;
    private final BridgeWebView webView;
    private final IWebNavigationListener navigationListener;
    private final IopenNewPage openNewPageListener;

    private String currentUrl;
    private boolean backHandledByPage;
    private boolean resumeNotificationEnabled;
    /** 等待路由结果的页面回调 */
    private CallBackFunction pendingCallback;

    public WebJsHelper(Fragment fragment, BridgeWebView webView, IWebNavigationListener navigationListener,
                       IopenNewPage openNewPageListener) {
        this.fragment = fragment;
        this.webView = webView;
        this.navigationListener = navigationListener;
        this.openNewPageListener = openNewPageListener;

        webView.registerHandler("DR_NativeCall", (data, function) -> onNativeCall(data, function));
        webView.registerHandler("DR_OpenNewPage", (data, function) -> onOpenNewPage(data, function));
        webView.registerHandler("DR_OpenUri", (data, function) -> onOpenUri(data, function));
        webView.registerHandler("DR_OnAppBack", (data, function) -> backHandledByPage = true);
        webView.registerHandler("DR_EnableOnResumeNotification", (data, function) -> resumeNotificationEnabled = true);
    }

    private static JSONObject parse(String data) {
        try {
            return TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            Log.warn(TAG, "not a JSON object: " + data);
            return new JSONObject();
        }
    }

    private void onNativeCall(String data, CallBackFunction function) {
        if (navigationListener != null) {
            navigationListener.onNativeCall(parse(data));
            navigationListener.onNavigationUpdated();
        }
        if (function != null) {
            function.onCallBack("");
        }
    }

    private void onOpenNewPage(String data, CallBackFunction function) {
        if (openNewPageListener != null) {
            openNewPageListener.handleJsOpenPage(parse(data), function);
        }
    }

    private void onOpenUri(String data, CallBackFunction function) {
        final String uri = parse(data).optString("uri");
        pendingCallback = function;
        Router.openUri(fragment.getActivity(), uri, new Callback() {
            @Override
            public void onSuccess(String result) {
                deliverResult(uri, result, function);
            }

            @Override
            public void onError(Throwable throwable) {
                deliverResult(uri, "DR_OPEN_FAIL " + throwable, function);
            }
        }, true);
    }

    private void deliverResult(String uri, String result) {
        deliverResult(uri, result, pendingCallback);
    }

    private void deliverResult(String uri, String result, CallBackFunction callback) {
        if (navigationListener != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("uri", uri);
                json.put("result", result);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            navigationListener.onNativeResult(json);
        }
        if (callback != null) {
            callback.onCallBack(result);
        }
        if (pendingCallback == callback) {
            pendingCallback = null;
        }
    }

    /**
     * 页面换了，页面登记的返回键和回到前台通知随之失效
     */
    public void setCurrentUrl(String url) {
        if (!TextUtils.equals(currentUrl, url)) {
            backHandledByPage = false;
            resumeNotificationEnabled = false;
        }
        currentUrl = url;
    }

    public void notifyOnResume() {
        if (resumeNotificationEnabled) {
            webView.callHandler("DR_SendNotification", "onResume", null);
        }
    }

    /**
     * @return 返回键交给了页面
     */
    public boolean handleBackPress() {
        if (backHandledByPage) {
            webView.callHandler("DR_OnAppBack", currentUrl, null);
            return true;
        }
        return false;
    }

    /**
     * 模块通过 OttoBus 发回的结果（分享等，附带 RESPONSE）交给等待的页面
     */
    public void handleShareResult(Intent intent) {
        String response = intent.getStringExtra(Router.EXTRA_ROUTER_RESPONSE);
        if (response != null && pendingCallback != null) {
            deliverResult(intent.getAction(), response);
        }
    }

    /**
     * 页面请求的权限（页面自己的调用不申请权限）
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 以结果方式打开的页面（请求码 31000）返回的 RESPONSE 交给等待的页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            handleShareResult(data);
        }
    }
}
