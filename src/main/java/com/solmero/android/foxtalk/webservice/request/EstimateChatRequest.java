package com.solmero.android.foxtalk.webservice.request;

import com.google.gson.annotations.SerializedName;

/**
 * 会话评价: 提交评价时的请求, 也是查询评价时的结果
 */
public class EstimateChatRequest {

    @SerializedName(value = "imChatId")
    private long chatId;

    @SerializedName(value = "score")
    private int rating;

    @SerializedName(value = "remark")
    private String remark;

    public EstimateChatRequest(long chatId, int rating, String remark) {
        this.chatId = chatId;
        this.rating = rating;
        this.remark = remark;
    }

    public int getRating() {
        return rating;
    }

    public String getRemark() {
        return remark;
    }
}
