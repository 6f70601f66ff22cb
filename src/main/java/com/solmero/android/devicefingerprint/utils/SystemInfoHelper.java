package com.solmero.android.devicefingerprint.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.solmero.android.devicefingerprint.entity.DeviceInfo;

import io.reactivex.Flowable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 采集设备和应用信息，并由设备信息算出设备指纹
 */
public class SystemInfoHelper {
    private final Context context;
    private String appName;

    public SystemInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 采集设备和应用信息
     */
    public Flowable<Map<String, String>> retrieve() {
        return Flowable.fromCallable(() -> {
            Map<String, String> info = deviceFields();
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
            info.put("appName", appName);
            info.put("packageName", context.getPackageName());
            try {
                info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                info.put("appVersion", "");
            }
            return info;
        });
    }

    /**
     * 设备指纹：设备固有信息的SHA-256，同一台设备不变
     */
    public Flowable<DeviceInfo> getDeviceInfo() {
        return Flowable.fromCallable(() -> {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(deviceFields().toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : hash) {
                token.append(String.format("%02x", b));
            }
            return new DeviceInfo(token.toString());
        });
    }

    private Map<String, String> deviceFields() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        fields.put("brand", Build.BRAND);
        fields.put("manufacturer", Build.MANUFACTURER);
        fields.put("model", Build.MODEL);
        fields.put("device", Build.DEVICE);
        fields.put("hardware", Build.HARDWARE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        fields.put("screen", Math.min(metrics.widthPixels, metrics.heightPixels) + "x" + Math.max(metrics.widthPixels, metrics.heightPixels) + "@" + metrics.densityDpi);
        return fields;
    }
}
