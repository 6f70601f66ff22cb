package com.solmero.android.security;

import io.reactivex.functions.Consumer;

/**
 * Single shared instance that accepts any value and does nothing, like the retrieve success
 * handler.
 */
final /* synthetic */ class DeviceFingerPrint$$Lambda$1 implements Consumer {
    private static final DeviceFingerPrint$$Lambda$1 instance = new DeviceFingerPrint$$Lambda$1();

    private DeviceFingerPrint$$Lambda$1() {
    }

    public static Consumer get$Lambda() {
        return instance;
    }

    public void accept(Object obj) throws Exception {
        // do nothing
    }
}
