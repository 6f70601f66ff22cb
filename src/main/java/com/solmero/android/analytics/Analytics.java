package com.solmero.android.analytics;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

/**
 * 埋点接口
 */
public interface Analytics {
    /**
     * 初始化
     */
    void init(DRAnalyticsConfig config);

    /**
     * 跟踪页面
     */
    void trackPage(Activity activity, String pageId);

    /**
     * 页面暂停
     */
    void onPause(Activity activity);

    /**
     * 页面恢复
     */
    void onResume(Activity activity);

    /**
     * 跟踪事件
     *
     * @param activity  当前Activity
     * @param eventName 事件名称
     * @param eventData 事件参数
     */
    void trackEvent(Activity activity, String eventName, HashMap<String, String> eventData);

    /**
     * 忽略View
     */
    void ignoreView(View view);
}
