/*
 * Request body for sending one chat message, holding a client-chosen message id, the chat id, the
 * content and the type.
 */
package com.solmero.android.foxtalk.webservice.request;

import com.google.gson.annotations.SerializedName;

/**
 * 发送消息的请求封装类
 */

public class SendMessageRequest {

    @SerializedName(value = "clientMessageId")
    public String clientMessageId;

    /**
     * Private but still written by Gson, which reads fields by reflection whatever their
     * visibility.
     */
    @SerializedName(value = "imChatId")
    private long chatId;

    @SerializedName(value = "content")
    public String content;

    @SerializedName(value = "type")
    public String type;

    public SendMessageRequest(String clientMessageId, long chatId, String content, String type) {
        this.clientMessageId = clientMessageId;
        this.chatId = chatId;
        this.content = content;
        this.type = type;
    }
}
