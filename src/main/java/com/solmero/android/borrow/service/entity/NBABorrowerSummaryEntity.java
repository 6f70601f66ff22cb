package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NBA借款人的摘要信息（借款人、当前借款单及其状态）
 */
public class NBABorrowerSummaryEntity implements Entity {
    @JsonProperty
    private String name;
    @JsonProperty
    private String ssn;
    @JsonProperty
    private String cellphone;
    @JsonProperty
    private String gender;
    @JsonProperty
    private String userTag;
    @JsonProperty
    private long loanAppId;
    @JsonProperty
    private long loanId;
    @JsonProperty
    private String creditAppId;
    @JsonProperty
    private String status;
    @JsonProperty
    private String subStatus;
    @JsonProperty
    private String percent;
    @JsonProperty
    private int bankAccountNum;
    @JsonProperty
    private long submittedTime;
    @JsonProperty
    private long approvedTime;
    @JsonProperty
    private long confirmLoanAppTime;

    public String getName() {
        return name;
    }

    public String getSsn() {
        return ssn;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getGender() {
        return gender;
    }

    public String getUserTag() {
        return userTag;
    }

    public long getLoanAppId() {
        return loanAppId;
    }

    public long getLoanId() {
        return loanId;
    }

    public String getCreditAppId() {
        return creditAppId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getPercent() {
        return percent;
    }

    public int getBankAccountNum() {
        return bankAccountNum;
    }

    public long getSubmittedTime() {
        return submittedTime;
    }

    public long getApprovedTime() {
        return approvedTime;
    }

    public long getConfirmLoanAppTime() {
        return confirmLoanAppTime;
    }
}
