/*
 * Response returned after the binding confirmation step. It has the same fields as the binding
 * query entity except the two phone values, bound by Jackson by name and exposed through getters
 * only.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Deposit协议绑定查询后需要确认的实体类
 *
 */
public class DepositProtocolConfirmEntity implements Entity {

    //流水号
    @JsonProperty
    private String transId;

    //协议状态值
    @JsonProperty
    private String status;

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

    /**
     * Reads as 0 when the key is missing, since the field is a primitive long.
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
     * Both flags are primitive booleans, so each defaults to false when the response omits it.
     */
    public boolean isNeedReplaceBankcard() {
        return needReplaceBankcard;
    }

    public String getProtocolBindingStatus() {
        return protocolBindingStatus;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }
}
