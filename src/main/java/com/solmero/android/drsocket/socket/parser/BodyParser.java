package com.solmero.android.drsocket.socket.parser;

import android.support.annotation.WorkerThread;

import com.solmero.android.drsocket.socket.packet.Body;

/**
 * 消息包解析器
 *
 */

public interface BodyParser<Input> {
    /**
     * 将Packet数据包解析为实现Body类的对象
     * @param input  解析器的输入类型
     * @param tClass  实现Body的类的类型
     * @param <T>    Body类
     * @return     Body类对象
     */
    @WorkerThread
    <T extends Body> T parse(Input input, Class<T> tClass);

    /**
     * 将对象序列化
     * @param body  消息体的对象
     * @return  序列化之后的字符串
     */
    @WorkerThread
    String serialize(Body body);
}
