package com.solmero.android.drsocket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.solmero.android.drsocket.socket.packet.Packet;

/**
 * Socket服务的接口: 连接, 断开, 注册回调, 订阅事件, 发送数据包
 * 按 AIDL 编译器生成的形式写成: 服务与客户端在同一进程, Stub.asInterface 返回本地对象.
 */
public interface ISocket extends IInterface {

    abstract class Stub extends Binder implements ISocket {
        private static final String DESCRIPTOR = "com.solmero.android.drsocket.ISocket";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocket asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ISocket ? (ISocket) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void connect(String url) throws RemoteException;

    void disconnect() throws RemoteException;

    void registerCallback(ISocketCallback callback) throws RemoteException;

    void unregisterCallback(ISocketCallback callback) throws RemoteException;

    void subscribe(String event, ISocketPacketCallback callback) throws RemoteException;

    void unsubscribe(String event, ISocketPacketCallback callback) throws RemoteException;

    void send(Packet packet) throws RemoteException;

    boolean isConnected() throws RemoteException;

    String getClientId() throws RemoteException;
}
