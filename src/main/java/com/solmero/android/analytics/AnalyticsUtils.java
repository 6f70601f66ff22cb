/*
 * Sends one event to Umeng through MobclickAgent with the raw string, then to DRA2Proxy after
 * parsing the string as a JSON object, and logs it. If the string isn't valid JSON, the proxy step
 * fails and is only printed, while Umeng still receives the event.
 */
package com.solmero.android.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AnalyticsUtils {
    private static DRA2Proxy proxy = new DRA2Proxy();

    public static void trackEvent(Context context, String eventId, String data) {
        MobclickAgent.onEvent(context, eventId, data);
        if (proxy != null) {
            try {
                proxy.send(eventId, new JSONObject(data), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("UM", eventId + " : " + data);
    }
}
