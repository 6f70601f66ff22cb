package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 未读消息数
 */
public class UnreadEntity implements Entity {
    @JsonProperty
    private int unreadNum;

    public int getUnreadNum() {
        return unreadNum;
    }
}
