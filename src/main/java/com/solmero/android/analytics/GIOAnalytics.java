/*
 * Bridges the Analytics interface to GrowingIO. init starts the SDK with the project id, URL
 * scheme, channel and a generated device id. trackPage sets the page name and ignoreView excludes
 * a view. Pause, resume and event tracking do nothing here.
 */
package com.solmero.android.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;
import java.util.UUID;

/**
 * GrowingIO埋点
 */
public class GIOAnalytics implements Analytics {
    @Override
    public void init(DRAnalyticsConfig config) {
        // The device id is computed on every init. When the Android ID can't be read, it falls
        // back to a random UUID, which then differs from launch to launch.
        String deviceId = generateDeviceId(config.getApplication());
        Configuration configuration = new Configuration()
                .useID()
                .setProjectId(config.getProjectId()) // 项目ID
                .setURLScheme(config.getUrlScheme()) // URL scheme
                .setChannel(config.getChannel()) // 渠道
                .setDeviceId(deviceId); // 设备ID

        GrowingIO.startWithConfiguration(config.getApplication(), configuration);
    }

    @Override
    public void trackPage(Activity activity, String pageName) {
        GrowingIO.getInstance().setPageName(activity, pageName);
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void trackEvent(Activity activity, String eventName, HashMap<String, String> data) {

    }

    @Override
    public void ignoreView(View view) {
        GrowingIO.ignoredView(view);
    }

    /**
     * 读取设备信息
     */
    @SuppressLint("MissingPermission")
    private String generateDeviceId(Application application) {
        try {
            TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty("")) {
                return "imei-" + imei;
            }
        } catch (Exception ignore) {
        }
        try {
            // Read failures in either step are swallowed, so the method always returns a value.
            String androidId = Settings.System.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The result is prefixed: an Android ID of "abc123" yields "androidid-abc123".
            if (!TextUtils.isEmpty(androidId)) {
                return "androidid-" + androidId;
            }
        } catch (Exception ignore) {
        }
        // Last resort: the 36-character UUID loses its four hyphens, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
