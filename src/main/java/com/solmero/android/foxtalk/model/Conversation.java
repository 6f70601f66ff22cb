package com.solmero.android.foxtalk.model;

import com.solmero.android.drevent.model.Message;

/**
 * A chat conversation: its id, name, draft, last update time and latest message.
 */
public interface Conversation {

    long getId();

    String getName();

    String getDraft();

    long getUpdateTime();

    Message getLatestMessage();
}
