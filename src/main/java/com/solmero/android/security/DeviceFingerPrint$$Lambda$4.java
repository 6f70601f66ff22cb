package com.solmero.android.security;

import io.reactivex.functions.Consumer;

/**
 * Stateless no-op Consumer. get$Lambda always returns the same instance.
 */
final /* synthetic */ class DeviceFingerPrint$$Lambda$4 implements Consumer {
    private static final DeviceFingerPrint$$Lambda$4 instance = new DeviceFingerPrint$$Lambda$4();

    private DeviceFingerPrint$$Lambda$4() {
    }

    public static Consumer get$Lambda() {
        return instance;
    }

    public void accept(Object obj) throws Exception {
        // do nothing
    }
}
