/*
 * Thin wrappers over the analytics SDKs: named events go to both GrowingIO and Umeng, and page
 * tracking forwards an activity's resume and pause to DRAnalytics, so start and stop calls should
 * be paired.
 */
package com.solmero.android.borrow.util;

import android.app.Activity;
import android.text.Editable;

import com.solmero.android.account.utils.SimpleTextWatcher;
import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.borrow.BorrowApplication;
import com.growingio.android.sdk.collection.GrowingIO;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtil {

    public static void trackEvent(String eventName) {
        GrowingIO.getInstance().track(eventName);
        MobclickAgent.onEvent(BorrowApplication.Companion.getINSTANCE(), eventName);
    }

    public static void startPageTracking(Activity act) {
        DRAnalytics.getInstance().onResume(act);
    }

    public static void stopPageTracking(Activity act) {
        DRAnalytics.getInstance().onPause(act);
    }

    /**
     * Sends eventName as an event after every text change, so each keystroke counts as one event.
     */
    public static class AnalyticsTextWatcher extends SimpleTextWatcher {

        String eventName;

        @Override
        public void afterTextChanged(Editable s) {
            trackEvent(eventName);
        }

    }
}
