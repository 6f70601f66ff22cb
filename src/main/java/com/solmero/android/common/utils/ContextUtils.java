package com.solmero.android.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solmero.android.common.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备与应用信息：版本、渠道、设备标识、清单中的meta-data。
 */
public class ContextUtils {
    /**
     * Request codes handed out by generateRequestCode; they stay in the low 16 bits that
     * FragmentActivity allows.
     */
    private static final AtomicInteger requestCode = new AtomicInteger(0x1000);

    public static Context getAppContext() {
        return AppContext.getContext();
    }

    /**
     * The manifest's application meta-data value for key as a string, or null when absent.
     */
    public static String getMetaData(String key) {
        Context context = getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The distribution channel, from the meta-data UMENG_CHANNEL.
     */
    public static String getChannelId() {
        return getMetaData("UMENG_CHANNEL");
    }

    /**
     * The build flavor, from the meta-data APP_FLAVOR.
     */
    public static String getAppFlavor() {
        return getMetaData("APP_FLAVOR");
    }

    public static String getAppName() {
        Context context = getAppContext();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getClientType() {
        return "Android";
    }

    /**
     * The app a registration comes from: this package's name.
     */
    public static String getClientSource() {
        return getAppContext().getPackageName();
    }

    /**
     * The referral name sent when the user gives none: the channel the app was installed from.
     */
    public static String getDefaultReferralName() {
        return getChannelId();
    }

    /**
     * The IMEI, or "" when the phone-state permission is missing or the device has none.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * App name, version name and code, e.g. "速贷 1.2.0(120)".
     */
    public static String getAppInfo(Context context) {
        return getAppName() + " " + getVersionName(context) + "(" + getVersionCode(context) + ")";
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static int generateRequestCode() {
        return requestCode.getAndIncrement();
    }
}
