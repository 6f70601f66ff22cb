/*
 * Identity details received from the server: name, ssn, place of issue, deadline and address as
 * strings, plus two flags. The flags report whether the card information is complete and whether
 * it has expired. Jackson binds every field by key name, and the getters return the values
 * unchanged.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 用户身份参照认证的详细地址
 *
 */

public class IDVerifyDetailEntity implements Entity {

    @JsonProperty
    private String name;

    @JsonProperty
    private String ssn;

    @JsonProperty
    private String signPlace;

    /**
     * Kept as the string the server sends. The date is not parsed or checked here.
     */
    @JsonProperty
    private String deadLine;

    @JsonProperty
    private String address;

    @JsonProperty
    private boolean identityCardInfoComplete;

    @JsonProperty
    private boolean expired;

    public String getName() {
        return name;
    }

    public String getSsn() {
        return ssn;
    }

    public String getSignPlace() {
        return signPlace;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public String getAddress() {
        return address;
    }

    public boolean isIdentityCardInfoComplete() {
        return identityCardInfoComplete;
    }

    /**
     * Returns the expiry flag as sent by the server, without comparing deadLine to the current
     * date. It is false when the key is absent.
     */
    public boolean isExpired() {
        return expired;
    }
}
