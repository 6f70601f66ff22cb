package com.solmero.android.account.utils;

import android.text.TextUtils;

import com.solmero.android.drprotection.utils.KeyChainHelper;

/**
 * 登录成功后同步token：已开启手势、指纹保护时，保护模块保存的token换成新登录的token
 */
public class SyncTokenHelper {
    private static final String KEY_USER_TOKEN = "drprotection_key_user_token";

    public static void syncToken(String token) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(KeyChainHelper.get(KEY_USER_TOKEN))) {
            KeyChainHelper.put(KEY_USER_TOKEN, token);
        }
    }
}
