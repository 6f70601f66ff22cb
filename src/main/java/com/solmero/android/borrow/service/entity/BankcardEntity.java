/*
 * Describes a bound bank card as the server returns it: bank name, card number, an optional branch
 * and limits, the reserved phone, whether the bank is supported, and a list of binding types. Each
 * BankTypeEntity pairs a type string with an account id and a validity flag, so one card can carry
 * several bindings.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BankcardEntity implements Entity {

    @JsonProperty
    private String bankName;
    @JsonProperty
    private String bankCardNum;
    @JsonProperty
    private String bankBranch;// Optional
    /**
     * The limits arrive as strings, not numbers, so they must be parsed before any arithmetic, and
     * they are null when absent.
     */
    @JsonProperty
    private String singleMaxLimit;// 单笔最大可交易金额，Optional
    @JsonProperty
    private String dailyLimit;// 单日最大可以交易金额，Optional
    @JsonProperty
    private String reservedPhone;
    @JsonProperty
    private List<BankTypeEntity> types;
    @JsonProperty
    private boolean inSupportBanks;// 是否为支持的银行

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getSingleMaxLimit() {
        return singleMaxLimit;
    }

    public String getDailyLimit() {
        return dailyLimit;
    }

    public String getReservedPhone() {
        return reservedPhone;
    }

    public List<BankTypeEntity> getTypes() {
        return types;
    }

    public boolean isInSupportBanks() {
        return inSupportBanks;
    }

    /**
     * accountId is a primitive long and reads 0 when missing; valid likewise reads false for types
     * where the server does not send it.
     */
    public static class BankTypeEntity implements Entity {
        @JsonProperty
        private String type;
        @JsonProperty
        private long accountId;
        @JsonProperty
        private boolean valid;// Optional， type = ULOC 时不为空，绑定是否有效

        public long getAccountId() {
            return accountId;
        }

        public String getType() {
            return type;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
