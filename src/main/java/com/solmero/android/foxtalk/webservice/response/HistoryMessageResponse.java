/*
 * Gson model for a page of history messages, holding the msgs array as MessageResponse objects.
 */
package com.solmero.android.foxtalk.webservice.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 历史消息的返回封装类
 */

public class HistoryMessageResponse {

    @SerializedName(value = "msgs")
    private List<MessageResponse> messages;

    /**
     * Null when the JSON has no msgs field.
     */
    public List<MessageResponse> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return "HistoryMessageResponse{" +
                "mMessages=" + messages +
                '}';
    }
}
