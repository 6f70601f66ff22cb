/*
 * Implements Fingerprint on top of FingerprintManager from com.fingerprints.service, which is
 * opened for each operation and released afterwards. isAvailable and hasEnrolledFingers each open,
 * query and release within a single call. startListening keeps the manager open across identify
 * attempts until a match or the retry limit ends them. The manager field is shared by all methods,
 * so each open replaces the previous reference.
 */
package com.solmero.android.drprotection.utils;

import android.content.Context;

import com.fingerprints.service.FingerprintManager;

class MeizuFingerprintImpl implements Fingerprint {

    private FingerprintManager manager;
    /**
     * Counts the extra attempts allowed after a no-match. startListening and cancel both reset it
     * to 3.
     */
    private int retriesLeft = 3;
    private FingerprintCallback callback;

    @SuppressWarnings("UnusedParameters")
    public MeizuFingerprintImpl(Context context) {
    }

    @Override
    public boolean isAvailable() {
        boolean available = false;
        try {
            manager = FingerprintManager.open();
            // Any Throwable from open or from the support check counts as unavailable, and the
            // manager is released either way.
            available = manager != null && manager.isSurpport();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        releaseManager();
        return available;
    }

    @Override
    public boolean hasEnrolledFingers() {
        try {
            manager = FingerprintManager.open();
        } catch (Throwable e) {
            e.printStackTrace();
            manager = null;
        }
        boolean hasFinger = false;
        if (manager != null) {
            try {
                if (manager.getIds() != null && manager.getIds().length > 0) {
                    hasFinger = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        releaseManager();
        return hasFinger;
    }

    @Override
    public void startListening(FingerprintCallback callback) {
        this.callback = callback;
        retriesLeft = 3;
        if (this.callback == null) return;
        try {
            manager = FingerprintManager.open();
        } catch (Throwable e) {
            e.printStackTrace();
            manager = null;
        }
        if (manager == null) {
            // -100 reports that the manager could not be opened, and no identify is started.
            callback.onFailure(-100, "init FingerprintManager failed");
        } else {
            identify();
        }
    }

    private void identify() {
        manager.startIdentify(new FingerprintManager.IdentifyCallback() {
            @Override
            public void onIdentified(int fingerId, boolean updated) {
                callback.onSuccess();
                manager.abort();
                releaseManager();
            }

            @Override
            public void onNoMatch() {
                // With retriesLeft at 3 the sensor gets four tries in all. Three no-matches bring
                // the count to 0, each re-running identify, and the fourth no-match reports -2 and
                // frees the manager.
                if (retriesLeft > 0) {
                    retriesLeft--;
                    identify();
                } else {
                    callback.onFailure(-2, "detect fingerprint failed too many times");
                    manager.abort();
                    releaseManager();
                }
            }
        }, manager.getIds());
    }

    @Override
    public void cancel() {
        retriesLeft = 3;
        releaseManager();
    }

    private void releaseManager() {
        if (manager != null) {
            try {
                manager.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
