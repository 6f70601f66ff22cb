package com.solmero.android.router;

/**
 * Receives the result of one routed request; later results for it are dropped.
 */
public interface Callback {
    // Request success callback
    void onSuccess(String result);
    // Request error callback
    void onError(Throwable throwable);
}
