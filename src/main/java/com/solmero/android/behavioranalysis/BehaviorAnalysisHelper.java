package com.solmero.android.behavioranalysis;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.solmero.android.security.Security;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为分析：记录页面上的按下、抬起（时间、位置、压力），登录、注册时随安全信息提交
 */
public class BehaviorAnalysisHelper {
    private static final int MAX_EVENTS = 50;

    private final String page;
    private final JSONArray events = new JSONArray();
    private final Security.BehaviorProvider provider = this::buildBehaviorData;

    public BehaviorAnalysisHelper(Activity activity, Context appContext) {
        this.page = activity.getClass().getSimpleName();
    }

    public Security.BehaviorProvider getProvider() {
        return provider;
    }

    public synchronized void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) || events.length() >= MAX_EVENTS) {
            return;
        }
        try {
            events.put(new JSONObject()
                    .put("action", action == MotionEvent.ACTION_DOWN ? "down" : "up")
                    .put("time", event.getEventTime())
                    .put("x", (int) event.getRawX())
                    .put("y", (int) event.getRawY())
                    .put("pressure", event.getPressure()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String buildBehaviorData() {
        try {
            return new JSONObject().put("page", page).put("touches", events).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void release() {
        while (events.length() > 0) {
            events.remove(0);
        }
    }
}
