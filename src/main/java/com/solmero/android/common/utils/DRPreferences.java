package com.solmero.android.common.utils;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * App-wide preferences: the device UUID generated once per installation.
 */
public class DRPreferences {
    private static final String KEY_DEVICE_UUID = "DR_DEVICE_UUID";

    public static synchronized String getDeviceUuid() {
        SharedPreferences preferences = UserStorageUtils.getDefaultPreferences();
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
