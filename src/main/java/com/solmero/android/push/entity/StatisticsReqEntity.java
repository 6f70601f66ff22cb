package com.solmero.android.push.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * push消息到达/点击的上报内容
 */
public class StatisticsReqEntity implements Entity {
    @JsonProperty
    private String pushApp;
    @JsonProperty
    private String msgId;
    // 1 到达, 2 点击
    @JsonProperty
    private String action;
    // 推送通道: UMENG, XIAOMI, HUAWEI
    @JsonProperty
    private String channel;
    @JsonProperty
    private String deviceToken;
    @JsonProperty
    private String actorId;

    public StatisticsReqEntity setPushApp(String pushApp) {
        this.pushApp = pushApp;
        return this;
    }

    public StatisticsReqEntity setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public StatisticsReqEntity setAction(String action) {
        this.action = action;
        return this;
    }

    public StatisticsReqEntity setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
    }
}
