package com.solmero.android.drsocket.socket.persister;

import android.support.annotation.WorkerThread;

import com.solmero.android.drsocket.socket.packet.Packet;

/**
 * IM事件持久化接口，关于IM事件说明详见{@link Packet}
 *
 */

public interface Persister {
    /**
     * 将IM事件持久化
     *
     * @param packet 事件对象
     * @return true表示持久化成功, false表示持久化失败
     */
    @WorkerThread
    boolean persist(Packet packet);
}
