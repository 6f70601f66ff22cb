/*
 * Receives server events from a socket.io socket and turns them into packets on its own thread.
 * For every event name known to Events it registers a socket listener that queues the raw JSON,
 * the body class and any Ack. run then takes tasks one at a time, parses the body, hands the
 * packet to the listener, persists it if a persister exists for the event, and finally
 * acknowledges it. It follows Events as a change listener, so newly registered event names are
 * wired to the socket, and quit detaches it from both the socket and Events.
 */
package com.solmero.android.drsocket.socket;

import android.content.Context;

import com.solmero.android.drsocket.socket.packet.Body;
import com.solmero.android.drsocket.socket.packet.Events;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.socket.parser.BodyParser;
import com.solmero.android.drsocket.socket.parser.BodyParserFactory;
import com.solmero.android.drsocket.socket.persister.Persister;
import com.solmero.android.drsocket.socket.persister.Persisters;
import com.solmero.android.drsocket.utils.Logger;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * 读取套接字数据的线程类
 *
 */

public class PacketReader extends Thread implements Events.OnEventChangeListener{

    // 数据结构类, 仅仅用来保存事件的发送的数据包的数据和事件名的临时对象
    static class ParseTask {
        /**
         * Raw event payload, filled on the socket's callback thread and read by run only after the
         * queue hands the task over.
         */
        private JSONObject data;        // 数据
        private String event;           // 事件名
        private Class<? extends Body> bodyType;         // 包体类型
        /**
         * Null when the sender expects no acknowledgement; run then skips the ack step.
         */
        private Ack ack;                // 对应的事件响应函数

        private ParseTask(){}
    }

    private boolean stopped;                                // 该线程的停止标志, 为true时线程停止
    private Socket socket;                                  // 该读取数据需要监听的socket
    /**
     * Unbounded, so offer from the socket callback never blocks or drops; run blocks in take until
     * a task arrives.
     */
    private BlockingQueue<ParseTask> taskQueue;    // 保存还未解析的数据包(以数据结构)的线程安全队列, 在该队列中取出
    /**
     * Tracks exactly the names this reader put on the socket, so unregisterEvents removes only
     * those.
     */
    private Set<String> registeredEvents;                   // 注册了监听器的事件的集合
    private OnPacketReadyListener listener;               // 读线程回调监听器
    private BodyParser<JSONObject> bodyParser;              // 包解析器
    private Persisters persisters;

    public PacketReader(Context context, Socket socket, OnPacketReadyListener listener){
        super("PacketReaderThread");
        // Shared parser instance from the factory, unlike the writer which creates its own.
        bodyParser = BodyParserFactory.getInstance().getJsonParser();
        taskQueue = new LinkedBlockingQueue<>();
        registeredEvents = new HashSet<>();
        setPriority(Thread.NORM_PRIORITY);
        this.socket = socket;
        this.listener = listener;
        this.persisters = new Persisters(context);
        // Events keeps only a weak reference, so change notifications reach this reader only while
        // something else holds it.
        Events.addListener(this);
        // Without a socket nothing is registered now or later, and run just waits on an empty
        // queue.
        if (socket != null){
            registerEvents();
        }
    }


    /**
     * 给套接字注册监听器
     */
    private void registerEvents(){
        // 取消原有的事件注册
        unregisterEvents();
        // 对所有已注册的事件进行监听
        for (final String event : Events.getEventNames()){
            Logger.logInfo("PacketReader", "正在注册事件: " + event);
            registeredEvents.add(event);
            // registerEvents first removes all listeners via unregisterEvents; without that, every
            // event change would stack another listener and a single message would be queued once
            // per registration.
            socket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The body class is looked up when the message arrives, so a later
                    // registerEvent replacing the class for this name takes effect at once.
                    Class bodyClass = Events.getEventType(event);
                    JSONObject data = ((JSONObject)args[0]);
                    // 根据接受到的数据的包体类型进行解析工作
                    if (data == null){
                        Logger.logWarning("PacketReader", "数据解析失败, 数据为空");
                        return;
                    }
                    if (bodyClass == null){
                        Logger.logWarning("PacketReader", "数据解析失败, 该类型的消息未注册");
                        return;
                    }
                    // Example: args {json, ack} gives ack = args[1]; args {json} leaves ack null
                    // because args[0] is not an Ack.
                    ParseTask task = new ParseTask();
                    task.data = data;
                    task.event = event;
                    task.bodyType = bodyClass;
                    // 获取数据对应的回调函数
                    task.ack = args[args.length - 1] instanceof Ack ? (Ack)args[args.length - 1] : null;
                    // 将数据放入对应队列
                    taskQueue.offer(task);
                }
            });
        }
    }

    private void unregisterEvents(){
        for (String event : registeredEvents){
            Logger.logInfo("PacketReader", "取消注册事件: "+event);
            socket.off(event);
        }
        registeredEvents.clear();
    }

    // 线程不停的从队列中取出数据进行解析
    @Override
    public void run() {
         while (!stopped){
             ParseTask task;
             try {
                 // Blocks until a task arrives; quit's interrupt makes it throw, and the loop then
                 // re-checks stopped and exits.
                 task = taskQueue.take();
                 Logger.logInfo("PacketReader", "正在解析数据, 事件:"+
                         task.event + " 数据: " + task.data.toString() + "对应类型: "+
                 task.bodyType.getSimpleName());
                 Packet packet = new Packet();
                 packet.setEvent(task.event);
                 try {
                     // Any exception from parsing, the listener, the persister or the ack lands in
                     // the catch below, so later steps for that task are skipped but the thread
                     // keeps running.
                     Body body = bodyParser.parse(task.data, task.bodyType);
                     packet.setBody(body);
                     Logger.logInfo("PacketReader", "事件"+task.event+"解析成功, 对应数据: "+
                             packet);
                     // The listener sees the packet before it is persisted and before the sender
                     // is acknowledged.
                     if (listener != null){
                         listener.onPacketRead(packet);
                     }
                     // 持久化数据
                     Persister persister = persisters.get(task.event);
                     if (persister != null){
                         Logger.logInfo("PacketReader", "找到对应持久化类: " + persister.getClass()
                                .getName());
                         persister.persist(packet);
                         Logger.logInfo("PacketReader", "持久化类事件: "+ packet.getEvent()
                                 + " 完成");
                     }
                     // 调用回调函数
                     if (task.ack != null){
                         // Delegates to the body's onAck, so the reply sent back is decided by the
                         // Body subclass.
                         packet.ack(task.ack);
                     }
                 } catch (Exception e){
                     Logger.logWarning("PacketReader", "数据解析失败: " + e);
                 }
             } catch (InterruptedException e) {
                 Logger.logWarning("PacketReader", "读包线程中断");
             }
         }
    }


    /**
     * 停止该线程
     */
    public void quit(){
        // Flag first, then interrupt, so the woken loop sees stopped and leaves; a task already
        // taken is finished before that.
        stopped = true;
        interrupt();
        // With no socket, registeredEvents is empty, so no socket call is made.
        unregisterEvents();
        Events.removeListener(this);
    }


    /**
     * 实现Events消息的事件变动监听器接口
     */
    @Override
    public void onEventChanged() {
        // 当注册的类型发生了变动时在套接字中注册对应的事件
        if (socket != null){
            // Rebuilds every registration, not just the new one, since registerEvents clears all
            // first.
            registerEvents();
        }
    }
}
