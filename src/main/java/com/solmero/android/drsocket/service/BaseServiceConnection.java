/*
 * Keeps the bound AIDL interface for a service connection. A subclass sets service from the
 * binder, then calling this onServiceConnected hands it to the listener and runs any queued
 * actions in order. A disconnect clears service, so isServiceBound turns false.
 */
package com.solmero.android.drsocket.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.LinkedList;

/**
 * Base service connection.
 * Provides suspending ability during waiting for connection.
 */
public abstract class BaseServiceConnection<T extends IInterface> implements ServiceConnection {

    protected T service;
    private InternalOnServiceConnectListener<T> listener;
    private LinkedList<Runnable> pendingActions = new LinkedList<>();

    public BaseServiceConnection(InternalOnServiceConnectListener<T> listener){
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if(listener != null){
            // This passes whatever service holds right now, so a subclass must assign it before
            // calling super, or the listener gets null.
            listener.onServiceConnected(service);
        }
        runPendingActions();
    }

    protected void runPendingActions() {
        if(!pendingActions.isEmpty()) {
            // Actions run oldest first, and each is removed before it runs.
            while (pendingActions.peek() != null) {
                Runnable action = pendingActions.poll();
                action.run();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        service = null;
    }

    /**
     *
     * @return true when service is bound
     */
    public boolean isServiceBound(){
        return service != null;
    }
}
