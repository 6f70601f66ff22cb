/*
 * Callback type reporting a result through onSuccess or a failure through onError.
 */
package com.solmero.android.drprotection;

public interface BaseModel {

    interface Callback<T> {
        void onSuccess(T data);
        void onError(Throwable error);
    }
}
