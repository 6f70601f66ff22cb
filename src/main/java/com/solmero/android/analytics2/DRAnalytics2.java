/*
 * Static entry point for DRA tracking. init validates the keys, fills AnalyticsConfig, creates the
 * TrackingTimer and subscribes to the Otto bus. dispatchIntent routes intents carrying the
 * DRA_TRACK action to page, login, logout or plain events. Every path ends in sendEvent, which
 * builds an Event from AnalyticsConfig and hands it to the timer.
 */
package com.solmero.android.analytics2;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 使用方法:
 * 1. 调用 init() 初始化
 * 2. login/logout/trackEvent/trackPageStart/trackPageEnd
 */
public class DRAnalytics2 {

    /**
     * Application context, so no Activity is held. It is read by
     * AnalyticsConfig.updateLastLocation.
     */
    private static Context appContext;

    /**
     * Doubles as the initialised flag: init returns early when it is non-null, and
     * checkInitialized throws when it is null.
     */
    private static TrackingTimer trackingTimer;

    /**
     * 设置appKey, appId, channelId etc
     */
    @MainThread
    public static void init(final Context ctx, @NonNull String appKey, @NonNull String appId, @NonNull String channelId) {
        // Validation runs before the early return, so even a repeated init with empty values
        // throws.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
            throw new RuntimeException("初始化参数不能为空！");
        }

        // A second init keeps the first keys, channel and listener and ignores its own arguments.
        if (trackingTimer != null) {
            //已经初始化
            return;
        }

        appContext = ctx.getApplicationContext();
        AnalyticsConfig.appKey = appKey;
        AnalyticsConfig.appId = appId;
        AnalyticsConfig.channelId = channelId;

        // android id, 直接同步读取.
        AnalyticsConfig.deviceId = readDeviceId(ctx);

        //resolution
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Height comes first: a display 1080 wide and 1920 tall gives "1920x1080".
        AnalyticsConfig.resolution = outMetrics.heightPixels + "x" + outMetrics.widthPixels;

        // Assigned before the bus listener is registered, so an intent arriving through the
        // listener finds the timer ready.
        trackingTimer = new TrackingTimer(ctx);

        // This anonymous subscriber is referenced only by the bus, and nothing shown unregisters
        // it.
        Object busListener = new Object() {
            @Subscribe
            public void onEvent(Intent intent) {
                String action = intent.getAction();
                // Other intents posted on the bus are ignored.
                if (!TextUtils.isEmpty(action) && action.equals("com.solmero.android.action.DRA_TRACK")) {
                    dispatchIntent(intent);
                }
            }
        };
        OttoBus.register(busListener);
    }

    private static void dispatchIntent(Intent intent) {
        String eventType = intent.getStringExtra("eventType");
        String data = intent.getStringExtra("data");
        // The pageId extra wins. DRA2Proxy writes only uri, so its page arrives through the
        // fallback.
        String pagePath = intent.getStringExtra("pageId");
        if (TextUtils.isEmpty(pagePath)) {
            pagePath = intent.getStringExtra("uri");
        }
        // Defaults to false. Only this path can request an immediate send; the public trackEvent
        // methods always pass false.
        boolean sendNow = intent.getBooleanExtra("sendNow", false);
        if ("page.start".equals(eventType)) {
            trackPageStart(pagePath);
        } else if ("page.end".equals(eventType)) {
            trackPageEnd(pagePath);
        } else if ("user.login".equals(eventType)) {
            try {
                // Login data must parse as a JSON object, or the login is dropped after the stack
                // trace is printed. A missing userId makes optString return "", which becomes the
                // user id.
                JSONObject userLoginDataObject = new JSONObject(data);
                String userId = userLoginDataObject.optString("userId");
                login(userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("user.logout".equals(eventType)) {
            logout();
        } else {
            // Any other type is recorded as an ordinary event, including null when the eventType
            // extra is missing.
            sendEvent(eventType, data, pagePath, sendNow);
        }
    }

    /**
     * 跟踪事件(埋点)
     *
     * @param eventType 事件类型
     * @param pageId    当前页面id
     */
    private static void trackEvent(String eventType, String pageId) {
        // Used by login and logout to send an event with no data.
        trackEvent(eventType, (String) null, pageId);
    }

    public static void trackEvent(String eventType, String data, String pageId) {
        sendEvent(eventType, data, pageId, false);
    }

    public static void trackEvent(String eventType, JSONObject dataObject, String pageId) {
        // dataObject must be non-null here, unlike the String overload.
        sendEvent(eventType, dataObject.toString(), pageId, false);
    }

    private static void sendEvent(String eventType, String data, String pageId, boolean sendNow) {
        // This throws IllegalStateException if init has not been called.
        checkInitialized();
        Event event = new Event();
        event.eventType = eventType;
        event.data = data;
        // A random UUID per event; DRADatabase later deletes overflow rows by this id.
        event.eventId = UUID.randomUUID().toString();
        event.appVersion = AnalyticsConfig.sdkVersion;
        event.userId = AnalyticsConfig.userId;
        event.sessionId = AnalyticsConfig.sessionUuid;
        event.pageId = pageId;

        //only latitude and longitude.
        if (AnalyticsConfig.lastLocation != null) {
            // The location is only as fresh as the last updateLastLocation call, since sendEvent
            // doesn't refresh it.
            event.latitude = AnalyticsConfig.lastLocation.getLatitude();
            event.longitude = AnalyticsConfig.lastLocation.getLongitude();
        }
        event.timestamp = System.currentTimeMillis();

        try {
            // Errors from the timer are logged, not rethrown, so a tracking failure doesn't reach
            // the caller.
            trackingTimer.track(event, sendNow);
        } catch (Exception e) {
            Log.error("DRA", "tracking error: ", e);
        }

        Log.debug("DRA", " onEvent:\n\te:    " + eventType
                + "\n\tpageId:  " + event.pageId
                + "\n\tdata: " + event.data
                + "\n\tid:   " + event.eventId);
    }

    /**
     * 页面开始
     */
    public static void trackPageStart(String pageId) {
        trackEvent("page.start", (String) null, pageId);
    }

    /**
     * 页面结束
     */
    public static void trackPageEnd(String pageId) {
        trackEvent("page.end", (String) null, pageId);
    }

    /**
     * 触发登录事件, 设置 userId
     */
    public static void login(String userId) {
        // The user id is set before the event is built, so the login event carries it.
        AnalyticsConfig.userId = userId;
        trackEvent("user.login", null);
    }

    /**
     * 触发注销事件
     * <p/>
     * sessionId 更新
     */
    public static void logout() {
        // The logout event goes out with the old user id and session, and only then are both
        // reset.
        trackEvent("user.logout", null);
        AnalyticsConfig.userId = null;
        AnalyticsConfig.renewSessionUuid();
    }

    public static Context getContext() {
        return appContext;
    }

    private static void checkInitialized() {
        if (trackingTimer == null) {
            throw new IllegalStateException("need call init() first.");
        }
    }

    private static String readDeviceId(Context ctx) {
        try {
            AnalyticsConfig.deviceId = Settings.System.getString(ctx.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // deviceId is also assigned here, before init assigns the same returned value. An
            // empty string is returned if reading fails.
            return AnalyticsConfig.deviceId;
        } catch (Exception e) {
            Log.error("DRA", "read android_id failed.", e);
        }
        return "";
    }

}
