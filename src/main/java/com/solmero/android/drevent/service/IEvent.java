package com.solmero.android.drevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.solmero.android.drevent.model.Users;

/**
 * 事件服务的接口
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface IEvent extends IInterface {

    abstract class Stub extends Binder implements IEvent {
        private static final String DESCRIPTOR = "com.solmero.android.drevent.service.IEvent";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEvent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IEvent ? (IEvent) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void start(StartOptions options) throws RemoteException;

    void stop() throws RemoteException;

    void setStartOptions(StartOptions options) throws RemoteException;

    void registerCallback(IEventCallback callback) throws RemoteException;

    void unregisterCallback(IEventCallback callback) throws RemoteException;

    void addListener(String eventType, IEventListener listener) throws RemoteException;

    void removeListener(String eventType, IEventListener listener) throws RemoteException;

    StartOptions getStartOptions() throws RemoteException;

    String getSessionId() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getAccountName() throws RemoteException;

    Users getUser() throws RemoteException;

    boolean isRunning() throws RemoteException;
}
