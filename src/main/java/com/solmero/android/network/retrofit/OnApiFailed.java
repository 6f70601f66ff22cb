package com.solmero.android.network.retrofit;

import android.support.annotation.Nullable;

import com.solmero.android.network.ContentWrapper;

/**
 * Callback for when a request fails.
 */
public interface OnApiFailed {
    /**
     * errMsg is display text. contentWrapper may be null.
     */
    void onFailed(Object tag, String errMsg, @Nullable ContentWrapper<?> contentWrapper);
}
