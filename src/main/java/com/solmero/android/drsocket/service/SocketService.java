/*
 * Runs a Socket.IO client inside an Android service and exposes it to other processes through the
 * ISocket binder. A connect call builds one socket with its event listeners. On that socket's
 * connect event it starts a PacketWriter and a PacketReader, which report back through
 * onPacketRead and onPacketAcknowledged. State changes and packet events are posted to the main
 * handler and broadcast there to RemoteCallbackList subscribers: one list for connection state,
 * and per-event lists keyed by each packet's event name. disconnect tears down the socket and both
 * threads, so a later connect starts fresh.
 */
package com.solmero.android.drsocket.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.solmero.android.drsocket.ISocket;
import com.solmero.android.drsocket.ISocketCallback;
import com.solmero.android.drsocket.ISocketPacketCallback;
import com.solmero.android.drsocket.R;
import com.solmero.android.drsocket.socket.OnPacketReadyListener;
import com.solmero.android.drsocket.socket.PacketReader;
import com.solmero.android.drsocket.socket.PacketWriter;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.utils.HandlerUtils;
import com.solmero.android.drsocket.utils.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理Socket的读取, 写入线程以及Socket的连接管理
 *
 * 使用方法如下
 *
 * Intent service = SocketService.createIntent(context)
 * context.startService(service)
 * context.bindService(service, connection, Service.BIND_AUTO_CREATE)
 */
public class SocketService extends Service implements OnPacketReadyListener {

    /**
     * Created on a connect event and cleared by disconnect; sendPacket drops packets while it is
     * null.
     */
    private PacketWriter packetWriter;
    private PacketReader packetReader;

    // Socket.IO
    private Socket socket;
    /**
     * Set on the connect event and cleared by disconnect; it is also what the binder's getClientId
     * returns.
     */
    private String currentUrl;
    /**
     * Stops a later connect event on the same socket from starting a second reader and writer;
     * disconnect resets it.
     */
    private boolean threadsStarted;

    // 回调
    // 连接状态回调
    private RemoteCallbackList<ISocketCallback> connectionCallbacks = new RemoteCallbackList<>();
    // 事件及其对应的订阅者
    private ConcurrentHashMap<String, RemoteCallbackList<ISocketPacketCallback>> packetCallbacks = new ConcurrentHashMap<>();

    // 重连次数
    private int reconnectCount;

    /**
     * The same explicit intent is used both to start and to bind the service.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, SocketService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later a notification must belong to a channel, so the channel is
        // created before the builder that names it by the same id, the class name.
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
            createNotificationChannel();
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, SocketService.class.getName());
            builder.setContentText(getString(R.string.drsocket_service_description));
            builder.setContentTitle(getString(R.string.drsocket_service_name));
            startForeground(1221, builder.build());
        }
    }

    /**
     * Registers the channel under the class name at IMPORTANCE_NONE, the lowest importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        // 通道 ID
        String channelId = SocketService.class.getName();
        // 通道名称
        String channelName = getString(R.string.drsocket_channel_name);
        // 通道重要性
        int importance = NotificationManager.IMPORTANCE_NONE;

        // 创建一个通道对象
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

        // 设置这条通知在锁屏界面上的可见性
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // 获取系统通知管理器
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建通知通道
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kills every per-event subscriber list and the connection list, so no remote callback is
        // reached after this point.
        for (RemoteCallbackList<ISocketPacketCallback> callbacks : packetCallbacks.values()) {
            if (callbacks != null) {
                callbacks.kill();
            }
        }
        packetCallbacks.clear();
        connectionCallbacks.kill();
        if(socket != null) {
            // Listeners are removed before close, so closing emits no disconnect event and posts
            // no error broadcast.
            socket.off();
            socket.close();
        }
        if(packetReader != null) {
            packetReader.quit();
        }
        if(packetWriter != null) {
            packetWriter.quit();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub, which forwards into this service's private methods.
        return binder;
    }

    /**
     * 连接
     */
    private synchronized void connect(final String url) {
        // 当前socket非断开状态, 不允许重复连接
        if(socket != null) {
            // Any existing socket blocks this call, whether it is connected, connecting or
            // reconnecting, and whatever the URL. The caller must disconnect first, even to switch
            // URL.
            Logger.logInfo("SocketService", "已经连接, 请断开连接后, 再次尝试连接");
            return;
        }

        try {
            // 配置option
            Logger.logInfo("SocketService", "准备连接, 连接地址: " + url);
            IO.Options options = new IO.Options();
            // Reconnect attempts start 5000 ms apart, and a connection attempt times out after
            // 10000 ms.
            options.reconnectionDelay = 5000L;
            options.timeout = 10000L;
            // IO.socket only builds the client. Nothing connects until connect() below, after all
            // listeners are attached, so no early event is missed.
            final Socket newSocket = IO.socket(url, options);
            newSocket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    // 连接成功
                    currentUrl = url;
                    // 重置重连次数
                    reconnectCount = 0;
                    // The connect event can fire again on the same socket after a reconnect, so
                    // this flag keeps one reader and writer pair per socket.
                    if(!threadsStarted) {
                        // 启动读写线程
                        packetWriter = new PacketWriter(newSocket, SocketService.this);
                        packetReader = new PacketReader(SocketService.this, newSocket, SocketService.this);
                        packetWriter.start();
                        packetReader.start();

                        threadsStarted = true;
                    }

                    Logger.logInfo("SocketService", "启动读写线程");
                    // 通知客户
                    postConnected();
                }
            }).on("connecting", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "正在连接");
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "断开连接");
                    // A disconnect reaches clients as an error with a text message, not as the
                    // offline state; only disconnect() broadcasts offline.
                    postConnectError(SocketService.this.getString(R.string.drsocket_message_disconnect));
                }
            }).on("error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logWarning("SocketService", "出错:" + Arrays.toString(objects));
                    postConnectError(SocketService.this.getString(R.string.drsocket_message_error));
                }
            }).on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logWarning("SocketService", "连接出错:" + Arrays.toString(objects));
                    postConnectError(SocketService.this.getString(R.string.drsocket_message_connect_error));
                }
            }).on("reconnect", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    // Resetting here gives a later outage the full number of attempts again.
                    reconnectCount = 0;
                    Logger.logInfo("SocketService", "重连成功");
                }
            }).on("reconnecting", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "重连中");
                    // Counts attempts since the last success. For example, the 10th reconnecting
                    // event makes 10 >= 10, so the socket is torn down with manual false and
                    // clients get onStateChanged(false). Attempts 1 to 9 are broadcast as
                    // reconnecting instead.
                    reconnectCount++;
                    if(reconnectCount >= 10){
                        Logger.logInfo("SocketService", "超过最大重连次数，不再尝试重连");
                        disconnect(false);
                    }else {
                        Logger.logInfo("SocketService", "尝试重连, 第" + reconnectCount + "次");
                        postReconnecting();
                    }
                }
            }).on("reconnect_attempt", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                }
            }).on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "连接超时");
                    postConnectError(SocketService.this.getString(R.string.drsocket_message_connect_timeout));
                }
            }).on("reconnect_failed", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "重连失败");
                }
            }).on("reconnect_error", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "重连出错");
                }
            }).on("ping", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "Ping");
                }
            }).on("pong", new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Logger.logInfo("SocketService", "Pong");
                }
            });
            // A fresh socket starts its own attempt count.
            reconnectCount = 0;
            // socket is assigned only after every listener is set. A malformed URL throws before
            // this line, leaving socket null, so connect can be called again.
            socket = newSocket.connect();
        } catch (URISyntaxException e) {
            Logger.logWarning("SocketService", "创建连接失败, Url不合法" + e.getMessage());
        }
    }

    /**
     * 当前是否已经连接
     *
     * @return true if is connected
     */
    private boolean isSocketConnected() {
        // A non-null socket may still be connecting or reconnecting, so connected() is checked
        // too.
        return socket != null && socket.connected();
    }

    /**
     * 断开连接
     *
     * @param manual 是否由调用方主动断开, 会传给离线回调
     */
    private void disconnect(boolean manual) {
        // With no socket this does nothing, so repeated calls broadcast offline only once.
        if(socket != null) {
            // Listeners are removed first, so the disconnect below posts no disconnect error to
            // clients.
            socket.off();
            Logger.logInfo("SocketService", "关闭Socket连接");
            socket.disconnect();
            socket = null;
            currentUrl = null;

            // 关闭读包线程
            if(packetReader != null) {
                Logger.logInfo("SocketService", "关闭读包线程");
                packetReader.quit();
                packetReader = null;
            }

            // 关闭写包线程
            if(packetWriter != null) {
                Logger.logInfo("SocketService", "关闭写包线程");
                packetWriter.quit();
                packetWriter = null;
            }

            // Reset so that the next socket's first connect event starts new threads.
            threadsStarted = false;

            // 通知用户
            postOffline(manual);
        }
    }

    /**
     * 发送消息包
     *
     * @param packet 消息包对象
     */
    private void sendPacket(Packet packet){
        // Reads the field once, so the null check and enqueue use the same writer even if
        // disconnect clears the field in between.
        final PacketWriter writer = packetWriter;
        if(writer != null) {
            writer.enqueue(packet);
        }
    }

    // 断开连接
    private void postOffline(final boolean manual) {
        // Every post method moves its broadcast onto the main thread, which runs one at a time;
        // RemoteCallbackList rejects a beginBroadcast while another broadcast is active.
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastOffline(manual);
            }
        });
    }

    private void broadcastOffline(boolean manual){
        // beginBroadcast takes a snapshot of the registered callbacks, and finishBroadcast must
        // follow, or the next broadcast fails.
        int numCallbacks = connectionCallbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketCallback callback = connectionCallbacks.getBroadcastItem(i);
            try {
                // manual is true for a client's disconnect call and false when reconnect attempts
                // run out.
                callback.onStateChanged(manual);
                Logger.logInfo("SocketService", callback.toString() + "通知离线成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知离线失败");
                e.printStackTrace();
            }
        }
        connectionCallbacks.finishBroadcast();
    }

    // 连接成功
    private void postConnected(){
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastConnected();
            }
        });
    }

    /**
     * Runs once per connect event, including one after a successful reconnect.
     */
    private void broadcastConnected() {
        final int numCallbacks = connectionCallbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketCallback callback = connectionCallbacks.getBroadcastItem(i);
            try {
                callback.onConnected();
                Logger.logInfo("SocketService", callback.toString() + "通知连接成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知连接失败");
                e.printStackTrace();
            }
        }
        connectionCallbacks.finishBroadcast();
    }

    // 重连接
    private void postReconnecting(){
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastReconnecting();
            }
        });
    }

    private void broadcastReconnecting() {
        final int numCallbacks = connectionCallbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketCallback callback = connectionCallbacks.getBroadcastItem(i);
            try {
                // A reconnect attempt is reported to clients through onDisconnected.
                callback.onDisconnected();
                Logger.logInfo("SocketService", callback.toString() + "通知正在重连成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知正在重连失败");
                e.printStackTrace();
            }
        }
        connectionCallbacks.finishBroadcast();
    }

    // 接收消息
    private void postReceivedPacket(final Packet packet){
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastReceivedPacket(packet);
            }
        });
    }

    private void broadcastReceivedPacket(Packet packet) {
        // 找到订阅者
        RemoteCallbackList<ISocketPacketCallback> callbacks = packetCallbacks.get(packet.getEvent());
        if(callbacks == null){
            Logger.logInfo("SocketService", String.format("没有找到事件:%s对应的订阅者, 跳过该包", packet.getEvent()));
            return;
        }
        final int numCallbacks = callbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketPacketCallback callback = callbacks.getBroadcastItem(i);
            try {
                callback.onPacketReceived(packet);
                Logger.logInfo("SocketService", callback.toString() + "通知接收包成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知接收包失败");
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    // 发送消息
    private void postSentPacket(final Packet packet){
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastSentPacket(packet);
            }
        });
    }

    /**
     * Uses the same lookup by event name as received packets, but calls onPacketSent, driven by
     * the writer's acknowledgement.
     */
    private void broadcastSentPacket(Packet packet) {
        // 找到订阅者
        RemoteCallbackList<ISocketPacketCallback> callbacks = packetCallbacks.get(packet.getEvent());
        if(callbacks == null){
            Logger.logWarning("SocketService", String.format("没有找到事件:%s对应的订阅者, 跳过该包", packet.getEvent()));
            return;
        }
        final int numCallbacks = callbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketPacketCallback callback = callbacks.getBroadcastItem(i);
            try {
                callback.onPacketSent(packet);
                Logger.logInfo("SocketService", callback.toString() + "通知发送包成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知发送包失败");
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    // 错误提示
    private void postConnectError(final String tip){
        HandlerUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                broadcastConnectError(tip);
            }
        });
    }

    private void broadcastConnectError(String tip) {
        final int numCallbacks = connectionCallbacks.beginBroadcast();
        for (int i = 0; i < numCallbacks; i++) {
            final ISocketCallback callback = connectionCallbacks.getBroadcastItem(i);
            try {
                // The error code is always 0; only the message text tells disconnect, error,
                // connect error and timeout apart.
                callback.onError(0, tip);
                Logger.logInfo("SocketService", callback.toString() + "通知连接失败成功");
            } catch (RemoteException e) {
                Logger.logWarning("SocketService", callback.toString() + "通知连接失败失败");
                e.printStackTrace();
            }
        }
        connectionCallbacks.finishBroadcast();
    }



    /**
     * 注册连接状态回调
     *
     * @param callback 回调对象
     */
    private void registerCallback(ISocketCallback callback) {
        // RemoteCallbackList calls a callback registered twice only once, and drops it when its
        // process dies.
        connectionCallbacks.register(callback);
    }

    /**
     * 取消注册连接回调
     *
     * @param callback 回调对象
     */
    private void unregisterCallback(ISocketCallback callback) {
        // Unregistering a callback that is not registered has no effect.
        connectionCallbacks.unregister(callback);
    }

    /**
     * 订阅指定事件
     *
     * @param event 事件名
     * @param callback 订阅回调
     */
    public void subscribe(String event, ISocketPacketCallback callback){
        // get and then putIfAbsent. If two binder threads subscribe to a new event at once, they
        // end up sharing one list instead of one overwriting the other.
        RemoteCallbackList<ISocketPacketCallback> callbacks = packetCallbacks.get(event);
        if(callbacks == null) {
            callbacks = new RemoteCallbackList<>();
            RemoteCallbackList<ISocketPacketCallback> existing = packetCallbacks.putIfAbsent(event, callbacks);
            if(existing != null) {
                callbacks = existing;
            }
        }
        callbacks.register(callback);
    }

    /**
     * 取消订阅指定事件
     *
     * @param event 事件名
     * @param callback 订阅回调
     */
    public void unsubscribe(String event, ISocketPacketCallback callback){
        // An unknown event is ignored, and an emptied list is left in the map.
        RemoteCallbackList<ISocketPacketCallback> callbacks = packetCallbacks.get(event);
        if(callbacks == null) {
            return;
        }
        callbacks.unregister(callback);
    }

    /**
     *
     * @return 获得连接地址
     */
    public String getUrl(){
        // Null before the first connect event and after a disconnect.
        return currentUrl;
    }

    /**
     * Calls arrive on binder threads; client notifications still go out on the main thread through
     * the post methods.
     */
    private ISocket.Stub binder = new ISocket.Stub() {

        @Override
        public void connect(String url) throws RemoteException {
            SocketService.this.connect(url);
        }

        @Override
        public void disconnect() throws RemoteException {
            SocketService.this.disconnect(true);
        }

        @Override
        public void registerCallback(ISocketCallback callback) throws RemoteException {
            SocketService.this.registerCallback(callback);
        }

        @Override
        public void unregisterCallback(ISocketCallback callback) throws RemoteException {
            SocketService.this.unregisterCallback(callback);
        }

        @Override
        public void subscribe(String event, ISocketPacketCallback callback) throws RemoteException {
            SocketService.this.subscribe(event, callback);
        }

        @Override
        public void unsubscribe(String event, ISocketPacketCallback callback) throws RemoteException {
            SocketService.this.unsubscribe(event, callback);
        }

        @Override
        public void send(Packet packet) throws RemoteException {
            SocketService.this.sendPacket(packet);
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return SocketService.this.isSocketConnected();
        }

        @Override
        public String getClientId() throws RemoteException {
            // getClientId returns the connected URL, or null when not connected.
            return SocketService.this.getUrl();
        }
    };

    /**
     * The reader got this service as its listener; posting moves the per-event broadcast onto the
     * main thread.
     */
    @Override
    public void onPacketRead(Packet packet) {
        // 传输进程
        postReceivedPacket(packet);
    }

    /**
     * The writer got this service as its listener; the acknowledged packet is broadcast to its
     * event's subscribers on the main thread.
     */
    @Override
    public void onPacketAcknowledged(Packet packet) {
        // 传输进程
        postSentPacket(packet);
    }
}
