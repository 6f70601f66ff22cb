package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 天星授权页面的地址
 */
public class TxxyUrlEntity implements Entity {

    @JsonProperty
    private String url;

    public String getUrl() {
        return url;
    }
}
