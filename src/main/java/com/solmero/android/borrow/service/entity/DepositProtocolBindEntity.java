/*
 * Response of the protocol binding query, with each field bound by Jackson from a key of the same
 * name and read through getters only. It carries both the reserved phone and a desensitized phone
 * string, and the two values are stored separately. The boolean flags read as false when the
 * server omits them, so an omitted flag means neither "replace the card" nor "confirm".
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Deposit协议绑定查询的实体类
 *
 */
public class DepositProtocolBindEntity implements Entity {

    //流水号
    @JsonProperty
    private String transId;

    //协议状态值
    @JsonProperty
    private String status;

    //预留手机号
    @JsonProperty
    private String reservedPhone;

    //账户
    @JsonProperty
    private long accountId;

    //是否需要替换银行卡(决定是否需要更换银行卡钱包)
    @JsonProperty
    private boolean needReplaceBankcard;

    //需要注册结果查询
    @JsonProperty
    private boolean needConfirm;

    //协议绑定状态
    @JsonProperty
    private String protocolBindingStatus;

    //脱敏后的手机号
    @JsonProperty
    private String cellphoneWithDesensitization;

    /**
     * Returns the reserved phone exactly as sent. For display, the separate desensitized value
     * below is what the server supplies.
     */
    public String getReservedPhone() {
        return reservedPhone;
    }

    public String getCellphoneWithDesensitization() {
        return cellphoneWithDesensitization;
    }

    /**
     * A primitive long, so it is 0 when the response has no accountId.
     */
    public long getAccountId() {
        return accountId;
    }

    public String getTransId() {
        return transId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * False when the key is missing, because the field is a primitive boolean.
     */
    public boolean isNeedReplaceBankcard() {
        return needReplaceBankcard;
    }

    public String getProtocolBindingStatus() {
        return protocolBindingStatus;
    }

    /**
     * False unless the server sends true. Code branching on this flag therefore treats a missing
     * value as "no confirmation needed".
     */
    public boolean isNeedConfirm() {
        return needConfirm;
    }
}
