package com.solmero.android.foxtalk.util.messagefilter;

import com.solmero.android.drevent.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 去掉已在列表中的消息, 以及同一批中重复的消息(按消息id比较)
 */
public class DuplicateMessageFilter implements MessageFilter {

    private final List<? extends Message> existing;

    public DuplicateMessageFilter(List<? extends Message> existing) {
        this.existing = existing;
    }

    @Override
    public Collection<? extends Message> filter(Collection<? extends Message> messages) {
        if (messages == null) {
            return null;
        }
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (!contains(existing, message) && !contains(result, message)) {
                result.add(message);
            }
        }
        return result;
    }

    private static boolean contains(List<? extends Message> list, Message message) {
        for (Message item : list) {
            if (item.getMessageId() == message.getMessageId()) {
                return true;
            }
        }
        return false;
    }
}
