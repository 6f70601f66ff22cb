package com.solmero.android.drevent.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.solmero.android.drevent.model.Users;

/**
 * 事件服务回调
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface IEventCallback extends IInterface {

    abstract class Stub extends Binder implements IEventCallback {
        private static final String DESCRIPTOR = "com.solmero.android.drevent.service.IEventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IEventCallback ? (IEventCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** 事件服务出错的提示 */
    void onMessage(String message) throws RemoteException;

    /** 客户已上线 */
    void onUserUpdated(Users user) throws RemoteException;
}
