/*
 * Holds the response to a repayment request: a channel, a response status, a transaction id and a
 * nested PayParams block with a URL, a params string, a message and an order status.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PreRepayEntity implements Entity {
    @JsonProperty
    private String paymentChannel;
    @JsonProperty
    private String responseStatus;
    @JsonProperty
    private String transactionId;
    /**
     * Null when the response has no payParams key, so callers must check it before calling its
     * getters.
     */
    @JsonProperty
    private PayParams payParams;


    public String getPaymentChannel() {
        return paymentChannel;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public static class PayParams implements Entity {
        @JsonProperty
        private String url;
        /**
         * params is kept as a single string and is not parsed into fields here.
         */
        @JsonProperty
        private String params;
        @JsonProperty
        private String message;
        @JsonProperty
        private String orderStatus;

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getMessage() {
            return message;
        }

        public String getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }
    }

}
