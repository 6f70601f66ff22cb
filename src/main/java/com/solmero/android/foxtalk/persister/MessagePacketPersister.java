/*
 * Decides whether a received packet is stored: it accepts only a packet whose body is a
 * MessageBody with a positive message id, and rejects everything else.
 */
package com.solmero.android.foxtalk.persister;

import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.socket.persister.Persister;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.socket.packet.down.MessageBody;

/**
 * 消息包持久化器.
 */

public class MessagePacketPersister implements Persister{
    @Override
    public boolean persist(Packet packet) {
        if (packet.getBody() == null || !(packet.getBody() instanceof MessageBody)){
            return false;
        }

        // A message id of zero or less is rejected with a log entry, so such a message stays only
        // in memory.
        if (((MessageBody) packet.getBody()).getMessageId() <= 0){
            Logger.logInfo("MessagePacketPersister", "消息id小于或等于0, 不持久化该包, 仅存内存");
            return false;
        }

        return true;
    }
}
