/*
 * Response carrying the URL, request body and content type for a deposit request. All three are
 * strings bound by Jackson and returned as received, or null when absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Deposit的url相关的实体类
 *
 */
public class DepositUrlEntity implements Entity {

    @JsonProperty
    private String depositRequestBody;

    @JsonProperty
    private String depositUrl;

    @JsonProperty
    private String depositContextType;

    public String getDepositUrl() {
        return depositUrl;
    }

    public String getDepositRequestBody() {
        return depositRequestBody;
    }

    public String getDepositContextType() {
        return depositContextType;
    }
}
