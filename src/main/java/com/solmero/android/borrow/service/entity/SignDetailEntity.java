package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 签约详情：批核金额、期限和还款计划
 */
public class SignDetailEntity implements Entity {
    @JsonProperty
    private double approvalAmount;
    @JsonProperty
    private int maturity;
    @JsonProperty
    private List<PaymentEntity> paymentPlans;

    public double getApprovalAmount() {
        return approvalAmount;
    }

    public int getMaturity() {
        return maturity;
    }

    public List<PaymentEntity> getPaymentPlans() {
        return paymentPlans;
    }

    /**
     * 一期还款
     */
    public static class PaymentEntity implements Entity {
        @JsonProperty
        private double totalAmount;

        public double getTotalAmount() {
            return totalAmount;
        }
    }
}
