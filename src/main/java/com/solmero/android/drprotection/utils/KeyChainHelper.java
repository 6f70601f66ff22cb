package com.solmero.android.drprotection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmero.android.common.AppContext;

/**
 * 保存解锁用的登录凭证，只有本应用可读
 */
public class KeyChainHelper {
    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("drprotection_keychain", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return preferences().getString(key, null);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
