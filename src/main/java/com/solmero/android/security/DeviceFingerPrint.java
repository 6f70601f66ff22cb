package com.solmero.android.security;

import android.content.Context;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.devicefingerprint.utils.SystemInfoHelper;

public class DeviceFingerPrint {

    /**
     * Passing this as the error consumer stops RxJava from treating a failure as unhandled. Errors
     * are dropped here.
     */
    static void handleError(Throwable throwable) {
        // do nothing
    }

    public static void collectFingerPrint(Context context) {
        SystemInfoHelper systemInfoHelper = new SystemInfoHelper(context);
        systemInfoHelper.setAppName(ContextUtils.getAppName());
        // The retrieved result is ignored. The device token is set only when getDeviceInfo
        // succeeds.
        systemInfoHelper.retrieve().subscribe(retrieveEntity -> {
            // do nothing
        }, DeviceFingerPrint::handleError);
        systemInfoHelper.getDeviceInfo().subscribe(deviceInfo -> Security.setDeviceToken(deviceInfo.getTOKEN()), DeviceFingerPrint::handleError);
    }

}
