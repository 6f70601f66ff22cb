package com.solmero.android.drevent.webservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * 离线事件消息
 */
public class EventMessageResponse {

    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "type")
    private String type;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
