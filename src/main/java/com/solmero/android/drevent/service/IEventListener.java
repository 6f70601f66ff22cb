package com.solmero.android.drevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.solmero.android.drevent.model.Event;

/**
 * 某类事件的监听器
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface IEventListener extends IInterface {

    abstract class Stub extends Binder implements IEventListener {
        private static final String DESCRIPTOR = "com.solmero.android.drevent.service.IEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IEventListener ? (IEventListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onEvent(Event event) throws RemoteException;
}
