/*
 * Response describing one bank card: number, holder name, bank acronym and name, issuing bank and
 * card type as strings, plus an int version. All values are bound by Jackson from keys of the same
 * name and exposed through getters only.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCardInfoEntity implements Entity {
    @JsonProperty
    private String bankCardNo;
    @JsonProperty
    private String bankCardName;
    @JsonProperty
    private String bankAcronym;
    @JsonProperty
    private String bankName;
    @JsonProperty
    private String issuingBank;
    @JsonProperty
    private String bankCardType;
    /**
     * A primitive int, so a response without a version reads as 0. The String fields read as null
     * instead.
     */
    @JsonProperty
    private int version;

    public int getVersion() {
        return version;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public String getBankAcronym() {
        return bankAcronym;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getBankCardType() {
        return bankCardType;
    }
}
