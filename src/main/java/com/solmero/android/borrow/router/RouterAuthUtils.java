/*
 * Helpers for router callbacks. sendResult wraps a result as type plus a payload holding result
 * and optional data, then passes the JSON text to Router.onSuccess under the callback id. The key
 * helpers read the extra_unique_key extra from an activity's intent.
 */
package com.solmero.android.borrow.router;

import android.app.Activity;
import android.text.TextUtils;

import com.solmero.android.router.Router;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterAuthUtils {

    public static void sendResult(String callbackId, String type, boolean result, JSONObject jsonObject) {
        JSONObject wrapper = new JSONObject();
        JSONObject payload = new JSONObject();
        try {
            wrapper.put("type", type);
            payload.put("result", result);
            // With null data the payload holds only result, e.g.
            // {"type":"t","payload":{"result":true}}.
            if (jsonObject != null) {
                payload.put("data", jsonObject);
            }
            wrapper.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Router.onSuccess(callbackId, wrapper.toString());
    }

    public static String getUniqueKey(Activity activity) {
        return activity.getIntent().getStringExtra("extra_unique_key");
    }

    public static boolean hasUniqueKey(Activity activity) {
        // False both when the extra is missing and when it is an empty string.
        return !TextUtils.isEmpty(getUniqueKey(activity));
    }

    public static class RouterAuthType {
    }
}
