package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 交易状态及说明
 */
public class TransStatusEntity implements Entity {
    @JsonProperty
    private String status;
    @JsonProperty
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
