/*
 * Holds a deserialized loan-history response: a reported record count plus a list of
 * per-application items, each exposing its JSON values through read-only getters. Jackson fills
 * the private fields directly through their @JsonProperty annotations, so no setters are needed
 * and the JSON keys match the field names exactly. Nothing is computed or validated here; callers
 * read totalLoanApplyRecords and walk loanList.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LoanHistoryEntity implements Entity {
    @JsonProperty
    private int totalLoanApplyRecords;
    @JsonProperty
    private List<LoanHistoryItemEntity> loanList;

    public int getTotalLoanApplyRecords() {
        return totalLoanApplyRecords;
    }

    public List<LoanHistoryItemEntity> getLoanList() {
        return loanList;
    }

    /**
     * One loan application entry. Primitive fields such as loanId, appDate or maturity read as 0
     * or false when their keys are absent, while String fields stay null.
     */
    public static class LoanHistoryItemEntity implements Entity {
        @JsonProperty
        private long loanAppId;
        @JsonProperty
        private long loanId;
        @JsonProperty
        private String subType;
        @JsonProperty
        private String status;
        @JsonProperty
        private String productCode;
        @JsonProperty
        private long appDate;
        @JsonProperty
        private double appAmount;
        @JsonProperty
        private double approvedAmount;
        @JsonProperty
        private double contractAmount;
        @JsonProperty
        private int maturity;
        @JsonProperty
        private String maturityType;
        @JsonProperty
        private String appCity;
        @JsonProperty
        private String source;
        @JsonProperty
        private long issuedDate;
        @JsonProperty
        private long lastLoanAppId;
        @JsonProperty
        private String tenant;
        /**
         * jointFlag and the boolean joint come from separate keys, and nothing here keeps them in
         * agreement.
         */
        @JsonProperty
        private String jointFlag;
        @JsonProperty
        private long settledDate;
        @JsonProperty
        private boolean currentLoan;
        @JsonProperty
        private boolean joint;
        /**
         * Kept apart from status; the getters return each as received, with no mapping between
         * them.
         */
        @JsonProperty
        private String displayStatus;

        public long getLoanAppId() {
            return loanAppId;
        }

        public long getLoanId() {
            return loanId;
        }

        public String getSubType() {
            return subType;
        }

        public String getStatus() {
            return status;
        }

        public String getProductCode() {
            return productCode;
        }

        public long getAppDate() {
            return appDate;
        }

        public double getAppAmount() {
            return appAmount;
        }

        public double getApprovedAmount() {
            return approvedAmount;
        }

        public double getContractAmount() {
            return contractAmount;
        }

        public int getMaturity() {
            return maturity;
        }

        public String getMaturityType() {
            return maturityType;
        }

        public String getAppCity() {
            return appCity;
        }

        public String getSource() {
            return source;
        }

        public long getIssuedDate() {
            return issuedDate;
        }

        public long getLastLoanAppId() {
            return lastLoanAppId;
        }

        public String getTenant() {
            return tenant;
        }

        public String getJointFlag() {
            return jointFlag;
        }

        public long getSettledDate() {
            return settledDate;
        }

        public boolean isCurrentLoan() {
            return currentLoan;
        }

        public boolean isJoint() {
            return joint;
        }

        public String getDisplayStatus() {
            return displayStatus;
        }
    }
}
