package com.solmero.android.drprotection.utils;

/**
 * 一种指纹识别的实现（系统、三星、魅族）
 */
interface Fingerprint {
    boolean isAvailable();

    boolean hasEnrolledFingers();

    void startListening(FingerprintCallback callback);

    void cancel();
}
