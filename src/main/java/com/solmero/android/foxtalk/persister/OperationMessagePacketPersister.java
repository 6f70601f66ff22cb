/*
 * Decides whether an operation-message packet is stored; as the shown code stands, persist returns
 * false for every packet, whatever its body or its type.
 */
package com.solmero.android.foxtalk.persister;

import com.solmero.android.drevent.socket.packet.down.OperationMessageBody;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.socket.persister.Persister;

/**
 * 操作消息包持久化器.
 */

public class OperationMessagePacketPersister implements Persister{
    @Override
    public boolean persist(Packet packet) {
        // A missing body, or a body of another class, returns before the cast below, so the cast
        // cannot fail.
        if (packet.getBody() == null || !(packet.getBody() instanceof OperationMessageBody)) {
            return false;
        }

        String type = ((OperationMessageBody) packet.getBody()).getType();
        switch (type) {
            case "with_draw":
            case "CUSTOMER_WAIT_INFO":
                // 类型的具体定义暂未实现
                break;
            default:
                break;
        }
        return false;
    }
}
