package com.solmero.android.drsocket;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import com.solmero.android.drsocket.service.InternalOnServiceConnectListener;
import com.solmero.android.drsocket.service.OnServiceConnectListener;
import com.solmero.android.drsocket.service.SocketService;
import com.solmero.android.drsocket.service.SocketServiceConnection;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Socket服务的入口: 启动并绑定 {@link SocketService}, 其余调用都交给绑定后的服务.
 * 服务未绑定时, 调用被丢弃, 查询返回 false 或 null.
 */
public class DrSocket {

    private static Context context;

    private static SocketServiceConnection connection;

    private static List<WeakReference<OnServiceConnectListener>> listeners = new ArrayList<>();

    private static InternalOnServiceConnectListener<ISocket> internalListener = new InternalOnServiceConnectListener<ISocket>() {
        @Override
        public void onServiceConnected(ISocket service) {
            for (WeakReference<OnServiceConnectListener> item : new ArrayList<>(listeners)) {
                OnServiceConnectListener listener = item.get();
                if (listener != null) {
                    listener.onConnected();
                }
            }
        }
    };

    /**
     * 保存应用的Context, 启动并绑定Socket服务
     */
    public static void init(Context context) {
        DrSocket.context = context.getApplicationContext();
        ensureConnected();
    }

    private static void ensureConnected() {
        // 只绑定一次: 绑定进行中或服务重启时, 系统会在同一个连接上再次回调 onServiceConnected
        if (context != null && connection == null) {
            connection = new SocketServiceConnection(internalListener);
            try {
                ContextCompat.startForegroundService(context, SocketService.createIntent(context));
                context.bindService(SocketService.createIntent(context), connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Logger.logWarning("DrSocket", "绑定Socket服务失败:" + e.getMessage());
            }
        }
    }

    public static boolean isServiceBound() {
        return connection != null && connection.isServiceBound();
    }

    public static void addServiceConnectListener(OnServiceConnectListener listener) {
        ensureConnected();
        for (WeakReference<OnServiceConnectListener> item : listeners) {
            if (item.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public static void removeServiceConnectListener(OnServiceConnectListener listener) {
        Iterator<WeakReference<OnServiceConnectListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == listener) {
                iterator.remove();
                break;
            }
        }
    }

    public static void connect(String url) {
        ensureConnected();
        if (connection == null) {
            return;
        }
        try {
            connection.connect(url);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "连接失败:" + e.getMessage());
        }
    }

    public static void disconnect() {
        if (connection == null) {
            return;
        }
        try {
            connection.disconnect();
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "断开失败:" + e.getMessage());
        }
    }

    public static boolean isConnected() {
        try {
            return connection != null && connection.isConnected();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static String getClientId() {
        try {
            return connection == null ? null : connection.getClientId();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static void send(Packet packet) {
        ensureConnected();
        if (connection == null) {
            return;
        }
        try {
            connection.send(packet);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "发送失败:" + e.getMessage());
        }
    }

    public static void registerCallback(ISocketCallback callback) {
        ensureConnected();
        if (connection == null) {
            return;
        }
        try {
            connection.registerCallback(callback);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "注册回调失败:" + e.getMessage());
        }
    }

    public static void unregisterCallback(ISocketCallback callback) {
        if (connection == null) {
            return;
        }
        try {
            connection.unregisterCallback(callback);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "取消注册回调失败:" + e.getMessage());
        }
    }

    public static void subscribe(String event, ISocketPacketCallback callback) {
        ensureConnected();
        if (connection == null) {
            return;
        }
        try {
            connection.subscribe(event, callback);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "订阅失败:" + e.getMessage());
        }
    }

    public static void unsubscribe(String event, ISocketPacketCallback callback) {
        if (connection == null) {
            return;
        }
        try {
            connection.unsubscribe(event, callback);
        } catch (RemoteException e) {
            Logger.logWarning("DrSocket", "取消订阅失败:" + e.getMessage());
        }
    }
}
