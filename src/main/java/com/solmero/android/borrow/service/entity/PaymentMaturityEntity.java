/*
 * Holds an amount range and a maturity string for one product and risk rating, read from JSON.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentMaturityEntity implements Entity {
    /**
     * Both bounds default to 0.0 when their keys are absent.
     */
    @JsonProperty
    private double minAmount;
    @JsonProperty
    private double maxAmount;
    @JsonProperty
    private String maturity;
    @JsonProperty
    private String riskRating;
    @JsonProperty
    private String productCode;


    public double getMinAmount() {
        return minAmount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public String getMaturity() {
        return maturity;
    }
}
