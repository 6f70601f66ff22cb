/*
 * Sends packets to the socket.io server from its own thread. Callers enqueue packets from any
 * thread; run takes them in order, serializes each body with Gson, rebuilds it as a JSONObject and
 * emits it under the packet's event name with an Ack. When the server's reply carries code 0, the
 * listener's onPacketAcknowledged runs on the socket's callback thread. quit stops the loop;
 * packets still queued are not sent.
 */
package com.solmero.android.drsocket.socket;

import android.text.TextUtils;

import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.socket.parser.BodyParser;
import com.solmero.android.drsocket.socket.parser.BodyParserFactory;
import com.solmero.android.drsocket.utils.Logger;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送套接字数据的线程类
 *
 */

public class PacketWriter extends Thread {

    private boolean stopped;                        // 该线程的停止标志, 为true时线程停止
    private Socket socket;                          // 该线程发送数据的socket
    /**
     * Unbounded, so enqueue never blocks and offer never refuses a packet.
     */
    private BlockingQueue<Packet> queue;            // 保存还未写入的数据包的线程安全队列, 在该队列中取出
    private OnPacketReadyListener listener;       // socket回调事件监听器
    private BodyParser bodyParser;                  // 数据包解析器

    public PacketWriter(Socket socket, OnPacketReadyListener listener){
        super("PacketWriterThread");
        // A parser owned by this thread alone rather than the factory's shared one.
        bodyParser = BodyParserFactory.getInstance().createJsonParser();
        queue = new LinkedBlockingQueue<>();
        this.socket = socket;
        this.listener = listener;
    }

    @Override
    public void run() {
        while (!stopped){
            try {
                final Packet packet = queue.take();
                // Packets without a body are dropped with a warning, not retried.
                if (packet.getBody() == null){
                    Logger.logWarning("PacketWriter", packet+"包体为空");
                    continue;
                }
                String data = bodyParser.serialize(packet.getBody());
                // isEmpty also catches a null result from serialize.
                if (TextUtils.isEmpty(data)){
                    Logger.logWarning("PacketWriter", packet+"包序列化失败");
                    continue;
                }
                Logger.logInfo("PacketWriter", packet+"包序列化成功, 数据: " + data);
                try {
                    // The serialized text is parsed back into a JSONObject so the event carries an
                    // object, not a string.
                    JSONObject json = new JSONObject(data);
                    // 在套接字中写消息
                    Logger.logInfo("PacketWriter", "准备发送包: "+packet + ", 数据: "+data);
                    socket.emit(packet.getEvent(), new JSONObject[]{json}, new Ack(){
                        @Override
                        public void call(Object... args) {
                            JSONObject jo = ((JSONObject)args[0]);
                            // optInt yields 0 when code is absent, so a reply object without code
                            // also counts as success; e.g. {"code":0} or {} notify the listener,
                            // {"code":1} does nothing.
                            if (jo != null && jo.optInt("code") == 0){
                                Logger.logInfo("PacketWriter", packet+"包发送成功, 成功收到回应");
                                if (listener != null){
                                    listener.onPacketAcknowledged(packet);
                                }
                            }
                        }
                    });
                    // Logged right after emit returns, before any reply arrives.
                    Logger.logInfo("PacketWriter", packet+"包已发送");
                } catch (JSONException e){
                    Logger.logWarning("PacketWriter", "消息发送失败, 原因: 构造JSON对象失败");
                }
            } catch (InterruptedException e) {
                Logger.logWarning("PacketWriter", "写包线程中断");
            }
        }
    }


    /**
     * 往队列中添加一个消息包
     * @param packet  消息包
     */
    public void enqueue(Packet packet){
        queue.offer(packet);
    }


    /**
     * 停止该线程
     */
    public void quit(){
        stopped = true;
        // The interrupt wakes a blocked take; the loop then sees stopped and exits, leaving any
        // queued packets unsent.
        interrupt();
    }
}
