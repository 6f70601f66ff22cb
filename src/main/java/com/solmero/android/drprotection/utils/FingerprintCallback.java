package com.solmero.android.drprotection.utils;

/**
 * 指纹识别的结果。code：-1 用户取消，-2 失败次数过多，-100 无法使用指纹
 */
public interface FingerprintCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
