/*
 * Response describing the deposit account of a user: name, ssn, account status, failure type,
 * authorization flag and protocol status. All are bound by Jackson by key name. Three of the
 * fields (failedType, authorizationStatus, protocolStatus) have package access, so code in this
 * package can read or write them directly as well as through the getters. The three nested static
 * classes are empty and hold no values.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Deposit存管服务相关的实体类
 *
 */
public class DepositStatusEntity implements Entity {

    @JsonProperty
    private String name;

    @JsonProperty
    private String ssn;

    @JsonProperty
    private String depositAccountStatus;

    /**
     * Package-private, unlike the first three fields.
     */
    @JsonProperty
    String failedType; //开户失败类型的枚举值

    /**
     * A primitive boolean, so a missing key reads as false.
     */
    @JsonProperty
    boolean authorizationStatus;

    @JsonProperty
    String protocolStatus;

    public String getName() {
        return name;
    }

    public String getSsn() {
        return ssn;
    }

    /**
     * Returned as the raw status string. The class does no mapping of this value.
     */
    public String getDepositAccountStatus() {
        return depositAccountStatus;
    }

    public String getFailedType() {
        return failedType;
    }

    public boolean isAuthorizationStatus() {
        return authorizationStatus;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    //协议绑定状态
    public static class ProtocolStatus {
    }

    //开户失败类型
    public static class AccountFailType {
    }

    //Deposit存管开户状态
    public static class AccountStatus {
    }

}
