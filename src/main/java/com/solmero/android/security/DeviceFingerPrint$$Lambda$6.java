package com.solmero.android.security;

import io.reactivex.functions.Consumer;

final /* synthetic */ class DeviceFingerPrint$$Lambda$6 implements Consumer {
    private static final DeviceFingerPrint$$Lambda$6 instance = new DeviceFingerPrint$$Lambda$6();

    private DeviceFingerPrint$$Lambda$6() {
    }

    public static Consumer get$Lambda() {
        return instance;
    }

    public void accept(Object obj) throws Exception {
        // Forwards the Throwable to handleError, which discards it, so stream errors end silently.
        DeviceFingerPrint.handleError((Throwable) obj);
    }
}
