package com.solmero.android.foxtalk.util.messagefilter;

import com.solmero.android.drevent.model.Message;

import java.util.Collection;

/**
 * 消息过滤器: 返回一批消息中应当保留的消息
 */
public interface MessageFilter {

    Collection<? extends Message> filter(Collection<? extends Message> messages);
}
