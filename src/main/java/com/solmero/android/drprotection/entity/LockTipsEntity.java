package com.solmero.android.drprotection.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * 解锁页面的一条提示及其有效期（毫秒时间戳）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LockTipsEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String content;
    @JsonProperty
    private long tipValidStartTime;
    @JsonProperty
    private long tipValidEndTime;

    public String getContent() {
        return content;
    }

    public long getTipValidStartTime() {
        return tipValidStartTime;
    }

    public long getTipValidEndTime() {
        return tipValidEndTime;
    }
}
