/*
 * Forwards lifecycle calls and events to Umeng's MobclickAgent. init starts the agent with the app
 * key and channel, and onPause/onResume feed its session timing. trackEvent passes the map as
 * event attributes. Page tracking and view ignoring are not handled here.
 */
package com.solmero.android.analytics;

import android.app.Activity;
import android.view.View;

import com.solmero.android.common.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟埋点
 */
public class UmengAnalytics implements Analytics {

    @Override
    public void init(DRAnalyticsConfig config) {
        // Takes the application context from the config's Application, so the agent holds no
        // Activity reference.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(config.getApplication().getApplicationContext(),
                config.getUmengAppKey(), config.getChannel()));
        //关闭默认的Activity页面统计
        MobclickAgent.openActivityDurationTrack(false);
        //设置debug模式，true为打开，false为关闭
        MobclickAgent.setDebugMode(AppContext.isDebug());
        //非debug模式下捕获未处理的异常
        MobclickAgent.setCatchUncaughtExceptions(!AppContext.isDebug());
    }

    @Override
    public void trackPage(Activity activity, String pageId) {

    }

    @Override
    public void onPause(Activity activity) {
        // Must be paired with onResume for the same Activity so that Umeng can compute session
        // length.
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    @Override
    public void trackEvent(Activity activity, String eventId, HashMap<String, String> data) {
        MobclickAgent.onEvent(activity, eventId, data);
    }

    @Override
    public void ignoreView(View view) {

    }


}
