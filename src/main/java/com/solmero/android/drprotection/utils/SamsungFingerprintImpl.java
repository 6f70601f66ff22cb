/*
 * Implements Fingerprint with the Samsung Pass SDK, set up once in the constructor using the
 * application context. startListening records the callback and runs identify. The identify
 * listener maps each finished status to success, an immediate failure, or another attempt until
 * the retry count runs out. cancel stops a running identify through the SDK and resets the retry
 * count.
 */
package com.solmero.android.drprotection.utils;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class SamsungFingerprintImpl implements Fingerprint {

    private Spass spass;
    private SpassFingerprint fingerprint;
    private int retriesLeft = 3;
    private FingerprintCallback callback;

    /**
     * If the SDK reports itself unsupported, spass is set to null, so isAvailable returns false.
     * fingerprint stays null when the exception comes before it is constructed, and startListening
     * then reports -100.
     */
    public SamsungFingerprintImpl(Context context) {
        try {
            spass = new Spass();
            spass.initialize(context.getApplicationContext());
            fingerprint = new SpassFingerprint(context.getApplicationContext());
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
            spass = null;
        }
    }

    @Override
    public boolean isAvailable() {
        return spass != null && spass.isFeatureEnabled(0);
    }

    @Override
    public boolean hasEnrolledFingers() {
        if (fingerprint != null) {
            return fingerprint.hasRegisteredFinger();
        } else {
            return false;
        }
    }

    @Override
    public void startListening(FingerprintCallback callback) {
        this.callback = callback;
        retriesLeft = 3;
        if (this.callback == null) return;
        if (fingerprint == null) {
            this.callback.onFailure(-100, "init fingerprint failed");
        } else {
            identify();
        }
    }

    private void identify() {
        try {
            fingerprint.startIdentify(new SpassFingerprint.IdentifyListener() {
                @Override
                public void onFinished(int status) {
                    // describeStatus labels 0 and 100 as success, 51 and 4 as denied and timeout
                    // (both reported as -100), and 8 as user cancelled (reported as -1). Every
                    // other status, including 7, 9, 12 and 13, counts as a failed try and is
                    // retried. With retriesLeft at 3 that allows four tries, and the fourth such
                    // status gives -2.
                    if (status == 0 || status == 100) {
                        callback.onSuccess();
                    } else if (status == 51 || status == 4) {
                        callback.onFailure(-100, describeStatus(status));
                    } else if (status == 8) {
                        callback.onFailure(-1, describeStatus(status));
                    } else {
                        if (retriesLeft > 0) {
                            retriesLeft--;
                            identify();
                        } else {
                            callback.onFailure(-2, describeStatus(status));
                        }
                    }
                }

                @Override
                public void onReady() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onCompleted() {

                }
            });
        } catch (Exception e) {
            // An exception from startIdentify, including one on a retry, is reported to the
            // callback as the same -100 init failure.
            callback.onFailure(-100, "init fingerprint failed");
        }
    }

    @Override
    public void cancel() {
        retriesLeft = 3;
        if (fingerprint != null) {
            fingerprint.cancelIdentify();
        }
    }

    /**
     * Only builds the message string passed to onFailure. Unknown codes fall back to the generic
     * failed label.
     */
    private static String describeStatus(int status) {
        switch (status) {
            case 0:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case 100:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case 51:
                return "STATUS_OPERATION_DENIED";
            case 8:
                return "STATUS_USER_CANCELLED";
            case 4:
                return "STATUS_TIMEOUT";
            case 7:
                return "STATUS_SENSOR_ERROR";
            case 13:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            case 9:
                return "STATUS_BUTTON_PRESSED";
            case 12:
                return "STATUS_QUALITY_FAILED";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }
}
