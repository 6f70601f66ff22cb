package com.solmero.android.common;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner weakly; messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(T owner) {
        reference = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    public abstract void handleMessage(@NonNull T owner, Message msg);
}
