package com.solmero.android.analytics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solmero.android.common.OttoBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将umeng事件转到otto中, 进而转发到DRA2.
 */
class DRA2Proxy implements Analytics {

    @Override
    public void init(DRAnalyticsConfig config) {

    }

    @Override
    public void trackPage(Activity activity, String pageName) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * data must not be null. putOpt skips entries whose key or value is null.
     */
    @Override
    public void trackEvent(Activity activity, String eventId, HashMap<String, String> data) {
        JSONObject jsonObject = new JSONObject();

        Set<Map.Entry<String, String>> entrySet
                = data.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                jsonObject.putOpt(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        send(eventId, jsonObject, null);
    }

    @Override
    public void ignoreView(View view) {
        //不需要(对应GrowingIO忽略视图)
    }

    /**
     * The page goes in the "uri" extra. DRAnalytics2.dispatchIntent reads "pageId" first and falls
     * back to "uri". The "data" extra is left out when data is null. The intent is delivered only
     * if DRAnalytics2.init has registered its bus listener.
     */
    public void send(String eventId, JSONObject data, String pageId) {
        Intent intent = new Intent("com.solmero.android.action.DRA_TRACK");
        intent.putExtra("eventType", eventId);
        if (data != null) {
            intent.putExtra("data", data.toString());
        }
        intent.putExtra("uri", pageId);
        OttoBus.post(intent);
    }

}
