/*
 * Collects device information. collectFingerPrint sets up a SystemInfoHelper with the app name,
 * subscribes to retrieve while ignoring its results, and subscribes to getDeviceInfo to store each
 * token through Security.setDeviceToken. Errors from both subscriptions go to handleError, which
 * discards them. The nested singletons give the same ignore, store-token and error behaviours as
 * reusable Consumer objects.
 */
package com.solmero.android.security;

import android.content.Context;

import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.devicefingerprint.entity.DeviceInfo;
import com.solmero.android.devicefingerprint.utils.SystemInfoHelper;

import io.reactivex.functions.Consumer;

public class DeviceFingerPrint {

    /**
     * Swallows every error, so a failed collection raises nothing and sets no token.
     */
    static void handleError(Throwable throwable) {
        // do nothing
    }

    public static void collectFingerPrint(Context context) {
        SystemInfoHelper systemInfoHelper = new SystemInfoHelper(context);
        systemInfoHelper.setAppName(ContextUtils.getAppName());
        // This subscription only starts the retrieval; its values are dropped.
        systemInfoHelper.retrieve().subscribe(retrieveEntity -> {
            // do nothing
        }, DeviceFingerPrint::handleError);
        systemInfoHelper.getDeviceInfo().subscribe(deviceInfo -> Security.setDeviceToken(deviceInfo.getTOKEN()), DeviceFingerPrint::handleError);
    }

    /**
     * Ignores every value, like the retrieve callback in collectFingerPrint.
     */
    static final class RetrieveResultConsumer implements Consumer {
        private static final RetrieveResultConsumer instance = new RetrieveResultConsumer();

        private RetrieveResultConsumer() {
        }

        public static Consumer get() {
            return instance;
        }

        public void accept(Object value) throws Exception {
            // do nothing
        }
    }

    /**
     * Stateless no-op Consumer. get always returns the same instance.
     */
    static final class NoOpConsumer implements Consumer {
        private static final NoOpConsumer instance = new NoOpConsumer();

        private NoOpConsumer() {
        }

        public static Consumer get() {
            return instance;
        }

        public void accept(Object value) throws Exception {
            // do nothing
        }
    }

    /**
     * Casts its value to DeviceInfo, so a value of any other type throws ClassCastException.
     */
    static final class DeviceTokenConsumer implements Consumer {
        private static final DeviceTokenConsumer instance = new DeviceTokenConsumer();

        private DeviceTokenConsumer() {
        }

        public static Consumer get() {
            return instance;
        }

        public void accept(Object deviceInfo) throws Exception {
            Security.setDeviceToken(((DeviceInfo) deviceInfo).getTOKEN());
        }
    }

    /**
     * Casts its value to Throwable and hands it to handleError.
     */
    static final class ErrorConsumer implements Consumer {
        private static final ErrorConsumer instance = new ErrorConsumer();

        private ErrorConsumer() {
        }

        public static Consumer get() {
            return instance;
        }

        public void accept(Object throwable) throws Exception {
            DeviceFingerPrint.handleError((Throwable) throwable);
        }
    }
}
