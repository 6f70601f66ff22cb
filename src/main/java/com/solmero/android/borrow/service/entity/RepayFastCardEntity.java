/*
 * Describes one repayment bank card as read from JSON: an account id, bank and branch names, a
 * card number, the bindedFastPayAccount and isSupportedBank flags, and four limits.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RepayFastCardEntity implements Entity {
    @JsonProperty
    private long accountId;
    @JsonProperty
    private String bankBranch;
    @JsonProperty
    private String bankCardNum;
    @JsonProperty
    private String bankName;
    @JsonProperty
    private boolean bindedFastPayAccount;
    /**
     * The four limits are whole-number longs in whatever unit the response uses. A missing key
     * reads as 0, so a limit of 0 cannot be told apart from an absent one.
     */
    @JsonProperty
    private long dailyLimit;
    @JsonProperty
    private long monthlyLimit;
    @JsonProperty
    private long singleMaxLimit;
    @JsonProperty
    private long singleMinLimit;
    @JsonProperty
    private boolean isSupportedBank;

    public long getAccountId() {
        return accountId;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getBankName() {
        return bankName;
    }

    public boolean isBindedFastPayAccount() {
        return bindedFastPayAccount;
    }

    public long getDailyLimit() {
        return dailyLimit;
    }

    public long getMonthlyLimit() {
        return monthlyLimit;
    }

    public long getSingleMaxLimit() {
        return singleMaxLimit;
    }

    public long getSingleMinLimit() {
        return singleMinLimit;
    }

    public boolean isSupportedBank() {
        return isSupportedBank;
    }
}
