// A stand-in for the fingerprint service of Meizu devices. This is not such a device: open() finds no
// service and returns null.
package com.fingerprints.service;

public class FingerprintManager {

    private FingerprintManager() {
    }

    public static FingerprintManager open() {
        return null;
    }

    public boolean isSurpport() {
        return false;
    }

    public int[] getIds() {
        return new int[0];
    }

    public void startIdentify(IdentifyCallback callback, int[] ids) {
    }

    public void abort() {
    }

    public void release() {
    }

    public interface IdentifyCallback {
        void onIdentified(int fingerId, boolean updated);

        void onNoMatch();
    }
}
