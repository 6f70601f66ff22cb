/*
 * Card record bound by Jackson: an id, holder and bank details as strings, a reserved phone, and a
 * list of binding entries. The outer class declares no getters. BindEntity describes one entry of
 * the "bindings" array, holding its status, message, account id, payment channel, code and a
 * selected flag.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * FastCardEntity
 *
 */
public class FastCardEntity implements Entity {

    @JsonProperty
    private long id;

    @JsonProperty
    private String userName;

    @JsonProperty
    private String bankAccountNumber;

    @JsonProperty
    private String bankName;

    @JsonProperty
    private String idNo;

    @JsonProperty
    private String verify;

    @JsonProperty
    private String type;

    @JsonProperty
    private String name;

    @JsonProperty
    private String reservedPhone;

    /**
     * Jackson builds one BindEntity per element of the JSON array. The list is empty for an empty
     * array and null when the key is absent.
     */
    @JsonProperty
    private List<BindEntity> bindings;

    /**
     * One binding entry. String fields read as null and primitive fields as 0 or false when their
     * keys are missing.
     */
    public static class BindEntity implements Entity {
        @JsonProperty
        private String status;
        @JsonProperty
        private String message;
        /**
         * A primitive long, so a binding without an accountId reads as 0.
         */
        @JsonProperty
        private long accountId;
        @JsonProperty
        private String paymentChannel;
        @JsonProperty
        private String code;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getStatus() {
            return status;
        }

        public long getAccountId() {
            return accountId;
        }

        public String getPaymentChannel() {
            return paymentChannel;
        }

        @JsonProperty
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }
    }

}
