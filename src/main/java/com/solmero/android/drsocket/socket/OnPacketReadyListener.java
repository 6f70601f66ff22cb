package com.solmero.android.drsocket.socket;

import com.solmero.android.drsocket.socket.packet.Packet;

/**
 * 读写线程回调接口
 *
 */

public interface OnPacketReadyListener {
    /**
     * 读线程收到数据包回调函数
     * @param packet 消息包
     */
    void onPacketRead(Packet packet);

    /**
     * 写线程发送数据包成功的回调函数
     * @param packet 消息包
     */
    void onPacketAcknowledged(Packet packet);
}
