/*
 * Static holder for device, app and user values stamped onto DRA events and written by
 * Event.toJson. DRAnalytics2.init fills most fields, and login and logout change the user and
 * session. The static initializer loads or creates a session UUID kept in preferences and builds
 * the user agent string. updateLastLocation caches the last known location, trying fine-permission
 * providers before the coarse one.
 */
package com.solmero.android.analytics2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.utils.DRPreferences;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.utils.UserStorageUtils;

import java.util.UUID;

/**
 * 设备信息, 用户信息等等.
 */
public class AnalyticsConfig {
    /**
     * Package-private statics, written by DRAnalytics2 and read when events are built and
     * serialised. They are null until init runs.
     */
    static String appKey;
    static String appId;
    static String platform = "android";
    static String userAgent;
    static String deviceId;
    static String userId;
    /**
     * Stored as each event's appVersion ("tv" in the JSON), so events carry this SDK version
     * rather than the app's version.
     */
    static String sdkVersion = "1.1.2";
    static String channelId;
    static String resolution;
    static Location lastLocation; //只需要经纬度
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    public static long sessionTimeout = 1 * 60 * 1000;//60s,毫秒
    static String brand = Build.BRAND;
    static String model = Build.MODEL;
    static String deviceUuid = DRPreferences.getDeviceUuid();
    /**
     * Loaded from preferences, so a session survives process restarts until logout renews it.
     */
    static String sessionUuid = UserStorageUtils.getDefaultPreferences().getString("SP_KEY_DRA_SESSION_UUID", null);

    static {
        // On first run or after storage is cleared, a fresh session id is created and persisted.
        if (TextUtils.isEmpty(sessionUuid)) {
            renewSessionUuid();
        }

        // Example shape: "Android/<os> <appName>/<versionName> ClientType/<type> ChannelId/<id>
        // Brand/<brand> Model/<model>". OkHttp takes only ASCII in a header: the app name is percent-encoded.
        userAgent = "Android/" + ContextUtils.getOsVersion()
                + " " + Uri.encode(ContextUtils.getAppName()) + "/" + ContextUtils.getVersionName(AppContext.getContext())
                + " ClientType/" + ContextUtils.getClientType()
                + " ChannelId/" + ContextUtils.getChannelId()
                + " Brand/" + brand
                + " Model/" + model;
    }

    /**
     * Called on logout. apply writes asynchronously, but the in-memory value is used right away.
     */
    static void renewSessionUuid() {
        sessionUuid = UUID.randomUUID().toString();
        UserStorageUtils.getDefaultPreferences().edit().putString("SP_KEY_DRA_SESSION_UUID", sessionUuid).apply();
    }


    /**
     * 更新最后一个位置
     */
    @SuppressLint("MissingPermission")
    static void updateLastLocation() {
        // Requires DRAnalytics2.init first, because getContext is null before then. Stays null if
        // neither permission is granted or no provider has a fix.
        Location currentLocation = null;
        //fine location first
        if (ContextCompat.checkSelfPermission(DRAnalytics2.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) DRAnalytics2.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Tries GPS first, then the passive provider, which returns fixes requested by others.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (currentLocation == null) {
                currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            if (currentLocation != null) {
                Log.debug("DRA", "fine location: " + currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            }
        }

        //coarse location second
        if (currentLocation == null && ContextCompat.checkSelfPermission(DRAnalytics2.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) DRAnalytics2.getContext().getSystemService(Context.LOCATION_SERVICE);
            // With only coarse permission, just the network provider is queried.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (currentLocation != null) {
                Log.debug("DRA", "fine location: " + currentLocation.getLatitude() + "," + currentLocation.getLongitude());
            }
        }

        // A failed lookup keeps the previous lastLocation instead of clearing it.
        if (currentLocation != null) {
            lastLocation = currentLocation;
        }
    }
}
