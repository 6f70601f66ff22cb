package com.solmero.android.drsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.solmero.android.drsocket.socket.packet.Packet;

/**
 * Socket数据包回调
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface ISocketPacketCallback extends IInterface {

    abstract class Stub extends Binder implements ISocketPacketCallback {
        private static final String DESCRIPTOR = "com.solmero.android.drsocket.ISocketPacketCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocketPacketCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISocketPacketCallback ? (ISocketPacketCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** 收到订阅事件的数据包 */
    void onPacketReceived(Packet packet) throws RemoteException;

    /** 数据包已发送并收到服务端确认 */
    void onPacketSent(Packet packet) throws RemoteException;
}
