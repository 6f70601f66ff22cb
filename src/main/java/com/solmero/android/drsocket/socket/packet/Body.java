package com.solmero.android.drsocket.socket.packet;

import android.os.Parcelable;

import io.socket.client.Ack;

/**
 * 消息体的基础类, 当一个Socket事件被触发, 该事件发送的数据会被自动转换成当前类的子类。
 *
 */

public abstract class Body implements Parcelable{

    /**
     * 消息的默认回调函数
     * @param ack 事件触发的Ack对象
     */
    public void onAck(Ack ack){}
}
