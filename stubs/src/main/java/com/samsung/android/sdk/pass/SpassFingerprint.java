// A stand-in for the Samsung Pass SDK: fingerprint identification. There is no Samsung fingerprint
// sensor here, so no finger is registered and identification can't start.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new IllegalStateException("No Samsung fingerprint sensor on this device");
    }

    public void cancelIdentify() {
    }

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }
}
