/*
 * Holds the result of a bind-card request: the binding type, a status and a protocol binding
 * status string, a transaction id, the resulting account id, and whether a further confirmation
 * step is needed.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BindCardEntity implements Entity{
    @JsonProperty
    private String type;
    @JsonProperty
    private String protocolBindingStatus;
    @JsonProperty
    private String status;
    @JsonProperty
    private String transId;
    /**
     * Reads false if the response leaves it out, which looks the same as no confirmation being
     * needed.
     */
    @JsonProperty
    private boolean needConfirm;
    @JsonProperty
    private long accountId;

    public String getType() {
        return type;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getTransId() {
        return transId;
    }

    public String getStatus() {
        return status;
    }

    public String getProtocolBindingStatus() {
        return protocolBindingStatus;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }
}
