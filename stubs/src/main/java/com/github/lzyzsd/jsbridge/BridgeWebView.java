/*
 * A small replacement of JsBridge for this project: a WebView that carries messages between the
 * page and Java. The page's side is window.WebViewJavascriptBridge (init, send, registerHandler,
 * callHandler), installed when a page has loaded. The page sends its queued messages as a JSON
 * array in a hidden frame's "yy://return/" link; Java answers and calls the page's handlers
 * through WebViewJavascriptBridge._handleMessageFromNative(json). A message holds handlerName,
 * data and callbackId, an answer responseId and responseData.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    private static final String RETURN = SCHEME + "return/";

    private static final String PAGE_BRIDGE = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},queue=[],uid=0,defaultHandler=null;"
            + "function flush(){if(!queue.length)return;var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + RETURN + "'+encodeURIComponent(JSON.stringify(queue));queue=[];"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},1000);}"
            + "function post(m,cb){if(cb){var id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}"
            + "queue.push(m);setTimeout(flush,0);}"
            + "function dispatch(m){if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb)cb(m.responseData);return;}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;if(!h)return;"
            + "h(m.data,function(d){if(m.callbackId)post({responseId:m.callbackId,responseData:d});});}"
            + "window.WebViewJavascriptBridge={init:function(h){defaultHandler=h;},"
            + "send:function(d,cb){post({data:d},cb);},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){post({handlerName:n,data:d},cb);},"
            + "_handleMessageFromNative:function(s){dispatch(JSON.parse(s));}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    /** Messages to the page before its bridge is installed. */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Takes the messages sent without a handler name, or to a name nothing registered. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler of that name; its answer goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sendToPage(message);
    }

    void onPageLoaded() {
        evaluateJavascript(PAGE_BRIDGE, null);
        List<JSONObject> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (JSONObject message : pending) {
                sendToPage(message);
            }
        }
    }

    private void sendToPage(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> sendToPage(message));
            return;
        }
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");", null);
    }

    /** A "yy://return/<messages>" link from the page. */
    void handleBridgeUrl(String url) {
        if (!url.startsWith(RETURN) || url.length() == RETURN.length()) {
            return;
        }
        try {
            JSONArray messages = new JSONArray(Uri.decode(url.substring(RETURN.length())));
            for (int i = 0; i < messages.length(); i++) {
                handleMessage(messages.getJSONObject(i));
            }
        } catch (JSONException e) {
            android.util.Log.w("BridgeWebView", "Bad message from the page: " + url, e);
        }
    }

    private void handleMessage(JSONObject message) {
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(text(message, "responseData"));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        CallBackFunction answer = data -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                response.put("responseData", data);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            sendToPage(response);
        };
        String handlerName = text(message, "handlerName");
        BridgeHandler handler = handlerName != null && handlers.containsKey(handlerName) ? handlers.get(handlerName) : defaultHandler;
        if (handler != null) {
            handler.handler(text(message, "data"), answer);
        }
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }
}
