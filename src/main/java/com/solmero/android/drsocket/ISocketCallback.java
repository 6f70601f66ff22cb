package com.solmero.android.drsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Socket连接状态回调
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface ISocketCallback extends IInterface {

    abstract class Stub extends Binder implements ISocketCallback {
        private static final String DESCRIPTOR = "com.solmero.android.drsocket.ISocketCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocketCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISocketCallback ? (ISocketCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** 连接成功 */
    void onConnected() throws RemoteException;

    /** 连接出错, message为提示文字 */
    void onError(int code, String message) throws RemoteException;

    /** 连接已断开, manual表示是否由调用方主动断开 */
    void onStateChanged(boolean manual) throws RemoteException;

    /** 正在重连 */
    void onDisconnected() throws RemoteException;
}
