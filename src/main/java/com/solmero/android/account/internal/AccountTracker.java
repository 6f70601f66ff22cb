/*
 * Reports page start, page end and click events to DRAnalytics2 for any object whose class carries
 * a Page annotation, using that annotation's value as the page name. Objects without the
 * annotation, or with an empty value, are skipped without a report, and each of the three tracking
 * calls is wrapped so exceptions are only logged at debug level.
 */
package com.solmero.android.account.internal;

import android.text.TextUtils;

import com.solmero.android.analytics2.DRAnalytics2;
import com.solmero.android.annotation.Page;
import com.solmero.android.common.utils.Log;

import org.json.JSONObject;

/**
 * SDK的数据统计封装
 *
 */
public class AccountTracker {
    /**
     * 统计页面开始
     */
    static void pageStart(Object object, JSONObject data){
        try {
            String pageName = AccountTracker.getPageName(object);

            if (TextUtils.isEmpty(pageName)) {
                return;
            }

            DRAnalytics2.trackPageStart(pageName);

            // The page start is recorded whenever a page name exists; the extra SDK.page.start
            // event is sent only when data is supplied.
            if (data != null) {
                DRAnalytics2.trackEvent("SDK.page.start", data, pageName);
            }
        } catch (Exception e) {
            Log.debug("DRA", "page.start error.");
        }
    }

    /**
     * 统计页面结束
     */
    static void pageEnd(Object object, JSONObject data){
        try {
            String pageName = AccountTracker.getPageName(object);

            if (TextUtils.isEmpty(pageName)) {
                return;
            }

            DRAnalytics2.trackPageEnd( pageName);

            if (data != null) {
                DRAnalytics2.trackEvent("SDK.page.end", data , pageName);

            }
        } catch (Exception e) {
            Log.debug("DRA", "page.end error.");
        }
    }

    /**
     * 统计按钮点击埋点
     *  @param object  按钮所在页面
     * @param target 点击按钮标志
     */
    static void trackClick(Object object, String target, JSONObject data){
        try {
            String pageName = AccountTracker.getPageName(object);

            if (TextUtils.isEmpty(pageName)) {
                return;
            }


            // Clicks are always sent as an event, so a missing payload becomes an empty object to
            // carry the target; when data is passed, target is written into the caller's own
            // object.
            if (data == null) {
                data = new JSONObject();
            }
            // putOpt leaves the key out when target is null.
            data.putOpt("target", target);

            DRAnalytics2.trackEvent("SDK.click", data, pageName);
        } catch (Exception e) {
            Log.debug("DRA", "SDK.click error.");

        }
    }

    /**
     * 从object中获取对应的pageName
     */
    private static String getPageName(Object object) {
        if (object == null) {
            return null;
        }
        // Only the object's runtime class is checked, so an annotation on a superclass is seen
        // only if Page is declared Inherited.
        Page page = object.getClass().getAnnotation(Page.class);
        if (page != null) {
            return page.value();
        } else {
            return null;
        }
    }
}
