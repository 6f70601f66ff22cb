/*
 * Callback that receives the bound service interface once a connection completes.
 */
package com.solmero.android.drsocket.service;

import android.os.IInterface;

public interface InternalOnServiceConnectListener<T extends IInterface> {

    void onServiceConnected(T service);

}
