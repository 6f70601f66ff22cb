package com.solmero.android.drsocket.service;

/**
 * Listener to listen on service connected state
 */
public interface OnServiceConnectListener {

    /**
     * Takes no arguments, unlike InternalOnServiceConnectListener, which passes the proxy.
     */
    void onConnected();

}
