package com.solmero.android.security;

import com.solmero.android.devicefingerprint.entity.DeviceInfo;

import io.reactivex.functions.Consumer;

final /* synthetic */ class DeviceFingerPrint$$Lambda$5 implements Consumer {
    private static final DeviceFingerPrint$$Lambda$5 instance = new DeviceFingerPrint$$Lambda$5();

    private DeviceFingerPrint$$Lambda$5() {
    }

    public static Consumer get$Lambda() {
        return instance;
    }

    /**
     * Expects a DeviceInfo, and any other type throws ClassCastException. Stores its TOKEN as the
     * device token.
     */
    public void accept(Object obj) throws Exception {
        Security.setDeviceToken(((DeviceInfo) obj).getTOKEN());
    }
}
