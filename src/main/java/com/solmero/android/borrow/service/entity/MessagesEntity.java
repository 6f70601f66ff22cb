/*
 * Holds a batch of messages: a reported count msgSize and the msgList entries, each a
 * MessageEntity. Nothing here checks the count against the list length.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MessagesEntity implements Entity {

    @JsonProperty
    private int msgSize;

    @JsonProperty
    private List<MessageEntity> msgList;

    public int getMsgSize() {
        return msgSize;
    }

    public List<MessageEntity> getMsgList() {
        return msgList;
    }
}
