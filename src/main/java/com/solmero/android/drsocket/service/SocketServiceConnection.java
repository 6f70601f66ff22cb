/*
 * Client-side ServiceConnection that also implements ISocket by forwarding each call to the bound
 * SocketService proxy. Calls made before binding completes, or after a disconnect, do nothing;
 * isConnected then returns false and getClientId returns null.
 */
package com.solmero.android.drsocket.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmero.android.drsocket.ISocket;
import com.solmero.android.drsocket.ISocketCallback;
import com.solmero.android.drsocket.ISocketPacketCallback;
import com.solmero.android.drsocket.socket.packet.Packet;

/**
 * ServiceConnection for Socket
 */
public class SocketServiceConnection extends BaseServiceConnection<ISocket> implements ISocket{

    public SocketServiceConnection(InternalOnServiceConnectListener<ISocket> listener){
        super(listener);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The proxy is set before super so that the listener receives it instead of null.
        service = ISocket.Stub.asInterface(iBinder);
        super.onServiceConnected(name, iBinder);
    }

    @Override
    public void connect(String url) throws RemoteException {
        // Each forward can throw RemoteException from the proxy if the service process dies during
        // the call.
        if(isServiceBound()) {
            service.connect(url);
        }
    }

    @Override
    public void disconnect() throws RemoteException {
        if(isServiceBound()) {
            service.disconnect();
        }
    }

    @Override
    public void registerCallback(ISocketCallback callback) throws RemoteException {
        if(isServiceBound()) {
            service.registerCallback(callback);
        }
    }

    @Override
    public void unregisterCallback(ISocketCallback callback) throws RemoteException {
        if(isServiceBound()) {
            service.unregisterCallback(callback);
        }
    }

    @Override
    public void subscribe(String event, ISocketPacketCallback callback) throws RemoteException {
        if(isServiceBound()) {
            service.subscribe(event, callback);
        }
    }

    @Override
    public void unsubscribe(String event, ISocketPacketCallback callback) throws RemoteException {
        if(isServiceBound()) {
            service.unsubscribe(event, callback);
        }
    }

    @Override
    public void send(Packet packet) throws RemoteException {
        if(isServiceBound()) {
            service.send(packet);
        }
    }

    @Override
    public boolean isConnected() throws RemoteException {
        // Returns false when unbound, without any remote call.
        return isServiceBound() && service.isConnected();
    }

    @Override
    public String getClientId() throws RemoteException {
        // Returns null when unbound, as well as when the service has no current URL.
        return isServiceBound() ? service.getClientId() : null;
    }

    @Override
    public IBinder asBinder() {
        // This wrapper exposes no binder of its own; the remote proxy is what the listener
        // receives.
        return null;
    }
}
