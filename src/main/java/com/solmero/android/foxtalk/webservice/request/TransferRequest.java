/*
 * Mutable request body for handing a chat from one employee to another, filled through setters and
 * written by Gson.
 */
package com.solmero.android.foxtalk.webservice.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 转移会话的请求封装类
 */

public class TransferRequest implements Serializable {

    /**
     * Primitive longs default to 0 and Gson always writes them, so an id that is never set goes
     * out as 0 rather than being left out.
     */
    @SerializedName(value = "imChatId")
    private long mChatId;

    @SerializedName(value = "imEmployeeId")
    private long mToImEmployeeId;

    @SerializedName(value = "fromImEmployeeId")
    private long mFromImEmployeeId;

    public long getChatId() {
        return mChatId;
    }

    public void setChatId(long chatId) {
        this.mChatId = chatId;
    }

    public long getToImEmployeeId() {
        return mToImEmployeeId;
    }

    public void setToImEmployeeId(long toImEmployeeId) {
        this.mToImEmployeeId = toImEmployeeId;
    }

    public long getFromImEmployeeId() {
        return mFromImEmployeeId;
    }

    public void setFromImEmployeeId(long fromImEmployeeId) {
        this.mFromImEmployeeId = fromImEmployeeId;
    }
}
