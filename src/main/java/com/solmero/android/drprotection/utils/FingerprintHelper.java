package com.solmero.android.drprotection.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * 选用本机可用的指纹识别：系统指纹（Android 6.0起），否则三星、魅族的指纹接口
 */
public class FingerprintHelper {
    private final Fingerprint fingerprint;
    private FingerprintCallback callback;

    public FingerprintHelper(Context context) {
        fingerprint = create(context);
    }

    /**
     * 有指纹硬件并且已录入指纹
     */
    public static boolean isFingerprintAvailable(Context context) {
        Fingerprint fingerprint = create(context);
        return fingerprint.isAvailable() && fingerprint.hasEnrolledFingers();
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    public void startListening() {
        fingerprint.startListening(callback);
    }

    public void stopListening() {
        fingerprint.cancel();
    }

    private static Fingerprint create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SystemFingerprint system = new SystemFingerprint(context);
            if (system.isAvailable()) {
                return system;
            }
        }
        SamsungFingerprintImpl samsung = new SamsungFingerprintImpl(context);
        if (samsung.isAvailable()) {
            return samsung;
        }
        return new MeizuFingerprintImpl(context);
    }

    /**
     * 系统指纹：识别不出时系统继续识别，失败次数过多时系统锁定
     */
    private static class SystemFingerprint implements Fingerprint {
        private final FingerprintManagerCompat manager;
        private CancellationSignal cancellationSignal;

        SystemFingerprint(Context context) {
            manager = FingerprintManagerCompat.from(context.getApplicationContext());
        }

        @Override
        public boolean isAvailable() {
            return manager.isHardwareDetected();
        }

        @Override
        public boolean hasEnrolledFingers() {
            return manager.hasEnrolledFingerprints();
        }

        @Override
        public void startListening(final FingerprintCallback callback) {
            if (callback == null) return;
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    callback.onSuccess();
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    if (errMsgId == 5 /* FINGERPRINT_ERROR_CANCELED */) {
                        return;
                    }
                    // 7: FINGERPRINT_ERROR_LOCKOUT, 9: FINGERPRINT_ERROR_LOCKOUT_PERMANENT
                    boolean lockout = errMsgId == 7 || errMsgId == 9;
                    callback.onFailure(lockout ? -2 : -100, String.valueOf(errString));
                }
            }, null);
        }

        @Override
        public void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }
    }
}
