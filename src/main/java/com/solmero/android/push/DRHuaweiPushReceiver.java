/*
 * Receives Huawei push agent callbacks and routes them into DRPush: onToken stores the
 * registration token on DRHuaweiPush, onPushMsg decodes a pass-through payload, and onEvent
 * handles notification opens and plugin report results. Both message paths turn their payload into
 * a flat JSON object of string values. They pass its text to the message handler of DRPush's
 * current config, then report its "msgId" entry to the statistics helper as arrived or clicked.
 * DRPush.init must have run first, since the handler call and the report are both skipped while
 * the config is null.
 */
package com.solmero.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.common.AppContext;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DRHuaweiPushReceiver extends PushEventReceiver {


    /**
     * Copies the string values of the "extra" object of the given message into a new object.
     */
    private static JSONObject parseExtra(final String extra) throws JSONException {
        JSONObject extraJsonObj = new JSONObject();
        if (TextUtils.isEmpty(extra)) {
            return extraJsonObj;
        }
        // Throws JSONException if the text is not a JSON object; a missing or non-object "extra"
        // member leaves the result empty.
        JSONObject payload = new JSONObject(extra);
        JSONObject extrasObj = payload.optJSONObject("extra");
        if (extrasObj != null && extrasObj.keys() != null && extrasObj.keys().hasNext()) {
            Iterator<String> iterator = extrasObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is copied as the string getString returns for it, so the result holds
                // only string values.
                extraJsonObj.put(key, extrasObj.getString(key));
            }
        }
        return extraJsonObj;
    }


    /**
     * example extra:
     * [ { "key1" : "value1" }, { "key2" : "22" }, { "key3" : "{ \"aa\" : \"bb\" }" } ]
     */
    private static JSONObject parseArray(final String extra) throws JSONException {
        JSONObject extraJsonObj = new JSONObject();
        if (TextUtils.isEmpty(extra)) {
            return extraJsonObj;
        }
        // Expects a JSON array whose elements are objects; getJSONObject throws for any other
        // element, and the caller catches it.
        JSONArray extrasArray = new JSONArray(extra);
        if (extrasArray.length() > 0) {
            for (int i = 0; i < extrasArray.length(); i++) {
                JSONObject extrasObj = extrasArray.getJSONObject(i);
                // Only the first key of each element is kept, and an element with no keys makes
                // next() throw; for the example above the result is
                // {"key1":"value1","key2":"22","key3":"{ \"aa\" : \"bb\" }"}, and a repeated key
                // keeps the later value.
                String key = extrasObj.keys().next();
                extraJsonObj.put(key, extrasObj.getString(key));
            }
        }
        return extraJsonObj;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // extras must be non-null here; belongId is read only for the debug log.
        String belongId = extras.getString("belongId");
        String content = "-onToken-, token = " + token + ", belongId = " + belongId;
        // 获取注册成功后的通知Token
        DRHuaweiPush.setToken(token);
        logDebug(content);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        JSONObject extra = null;
        try {
            // The bytes are decoded as UTF-8 and must form a JSON object with an "extra" member;
            // any failure is caught below and leaves extra null.
            String pushContent = new String(msg, "UTF-8");
            extra = parseExtra(pushContent);
            // An empty object still gives "{}", so the handler is called whenever a config with a
            // handler exists, even if nothing was extracted.
            String str = extra.toString();
            DRPushConfig config = DRPush.getInstance().getConfig();
            if (!TextUtils.isEmpty(str) && config != null && config.getMessageHandler() != null) {
                config.getMessageHandler().handleMessage(context, str);
            }
            logDebug("-onPushMsg-, receive pass through message： " + pushContent);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("-onPushMsg-, error: " + Log.getStackTraceString(e));
        }
        // msgId stays empty when parsing failed or the object lacks "msgId" (getString throws and
        // is caught), and then no arrival is reported.
        String msgId = "";
        if (extra != null) {
            try {
                msgId = extra.getString("msgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(msgId) && DRPush.getInstance().getConfig() != null) {
            // DRPush.init sets the statistics helper right after storing the config, so it is
            // present whenever the config is.
            DRPush.getInstance().getConfig().getStatisticsHelper().reportArrived(msgId);
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // 判断事件类型
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Cancels the tapped notification by the id the agent passes; 0 means no id, so
            // nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notifyId);
            }
            // pushMsg should hold a JSON array of single-key objects, the form parseArray reads; a
            // null or empty value yields an empty object.
            String content = extras.getString("pushMsg");
            logDebug("event: " + event + ", extra：" + content);

            JSONObject extra = null;
            try {
                extra = parseArray(content);
                String str = extra.toString();
                DRPushConfig config = DRPush.getInstance().getConfig();
                if (!TextUtils.isEmpty(str) && config != null && config.getMessageHandler() != null) {
                    config.getMessageHandler().handleMessage(context, str);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logDebug("-onEvent-, transform json error: " + Log.getStackTraceString(e));
            }
            // As in onPushMsg, a failed parse or a missing "msgId" leaves this empty and skips the
            // click report.
            String msgId = "";
            if (extra != null) {
                try {
                    msgId = extra.getString("msgId");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(msgId) && DRPush.getInstance().getConfig() != null) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(msgId);
            }
        } else if (Event.PLUGINRSP.equals(event)) {
            // reportType 1 is an LBS report and 2 a tag report; any other value, including the
            // default -1, logs only the boolean without a prefix.
            final int TYPE_LBS = 1;
            final int TYPE_TAG = 2;
            int type = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String resultContent = "";
            if (TYPE_LBS == type) {
                resultContent = "LBS report result: ";
            } else if (TYPE_TAG == type) {
                resultContent = "TAG report result: ";
            }
            logDebug(resultContent + isSuccess);

        }
        // The superclass runs for every event type, after the handling above.
        super.onEvent(context, event, extras);
    }

    /**
     * Logs under the tag "DRPush" only when AppContext.isDebug() is true.
     */
    private void logDebug(String log) {
        if (AppContext.isDebug()) {
            Log.d("DRPush", log);
        }
    }


}
