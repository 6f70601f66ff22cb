/*
 * Fans every Analytics call out to a list of providers that setup builds. setup adds GrowingIO
 * only when both the project id and the URL scheme are set, adds Umeng only when an app key is
 * set, and always adds the DRA2 proxy. It then initialises each provider in insertion order. The
 * singleton is created eagerly, so getInstance never returns null.
 */
package com.solmero.android.analytics;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 将埋点分发到各个埋点SDK
 */
public class DRAnalytics implements Analytics {
    private static DRAnalytics instance = new DRAnalytics();

    public static synchronized DRAnalytics getInstance() {
        return instance;
    }

    /**
     * setup appends without clearing, so each further call adds another copy of every provider,
     * and events then reach each copy.
     */
    private List<Analytics> analyticsList = new ArrayList<>();

    private DRAnalytics() {
    }

    /**
     * 初始化
     */
    public void setup(DRAnalyticsConfig config) {
        //GrowingIO
        if (!TextUtils.isEmpty(config.getProjectId()) && !TextUtils.isEmpty(config.getUrlScheme())) {
            GIOAnalytics analytics = new GIOAnalytics();
            analyticsList.add(analytics);
        }

        //友盟
        if (!TextUtils.isEmpty(config.getUmengAppKey())) {
            UmengAnalytics analytics = new UmengAnalytics();
            analyticsList.add(analytics);
        }

        //自有埋点：经otto转发到DRA2
        analyticsList.add(new DRA2Proxy());

        // Runs after all providers are added, so each one is initialised with the same config.
        init(config);
    }

    /**
     * 这里逐个连接不同的埋点商的SDK
     */
    @Override
    public void init(DRAnalyticsConfig config) {
        for (Analytics analytics : analyticsList) {
            analytics.init(config);
        }
    }

    /**
     * 跟踪页面
     */
    @Override
    public void trackPage(Activity activity, String pageName) {
        for (Analytics analytics : analyticsList) {
            analytics.trackPage(activity, pageName);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (Analytics analytics : analyticsList) {
            analytics.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (Analytics analytics : analyticsList) {
            analytics.onResume(activity);
        }
    }

    /**
     * 埋点
     */
    @Override
    public void trackEvent(Activity activity, String eventId, HashMap<String, String> data) {
        // Delivery follows the setup order: GrowingIO, then Umeng, then the DRA2 proxy. An
        // exception thrown by one provider stops the rest from receiving the event.
        for (Analytics analytics : analyticsList) {
            analytics.trackEvent(activity, eventId, data);
        }
    }

    @Override
    public void ignoreView(View view) {
        for (Analytics analytics : analyticsList) {
            analytics.ignoreView(view);
        }
    }

}
