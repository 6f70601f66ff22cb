/*
 * Read-only response bound by Jackson with a product code, status, amount and two time values. The
 * amount is kept as a String, so callers must parse it before doing arithmetic.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditAppEntity implements Entity {
    @JsonProperty
    private String productCode;
    @JsonProperty
    private String status;
    @JsonProperty
    private String amount;
    /**
     * A primitive long, so it reads as 0 when the key is missing. The same holds for
     * remainingTime.
     */
    @JsonProperty
    private long expiredTime;
    @JsonProperty
    private long remainingTime;

    public String getProductCode() {
        return productCode;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
