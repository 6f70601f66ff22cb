/*
 * Carries per-bank transfer limits as a list; each entry gives a bank name, single, daily and
 * monthly limits in yuan, and a support status string.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 获取银行卡限额验证适配实体
 */
public class BankListLimitEntity implements Entity {

    /**
     * Null if the response leaves the list out.
     */
    @JsonProperty
    private List<BankLimit> data;

    public List<BankLimit> getData() {
        return data;
    }

    /**
     * 单个银行卡的限额情况
     */
    public static class BankLimit implements Entity {
        @JsonProperty
        private String bankName; // 银行名称
        /**
         * The amount fields are primitive longs, so a missing or null value is read as 0. That
         * cannot be told apart from a real zero limit.
         */
        @JsonProperty
        private long minSingleAmount; // 单笔最小值（元）
        @JsonProperty
        private long maxSingleAmount; // 单笔最大值（元）
        @JsonProperty
        private long maxDayAmount; // 单日最大值（元）
        @JsonProperty
        private long maxMonthAmount; // 单月最大值（元）
        /**
         * The status is stored as a string with no check, so callers compare it by text.
         */
        @JsonProperty
        private String status; // 状态：NOT_SUPPORT,NOT_FETCHED,SUPPORTED

        public String getBankName() {
            return bankName;
        }

        public long getMinSingleAmount() {
            return minSingleAmount;
        }

        public long getMaxSingleAmount() {
            return maxSingleAmount;
        }

        public long getMaxDayAmount() {
            return maxDayAmount;
        }

        public long getMaxMonthAmount() {
            return maxMonthAmount;
        }

        public String getStatus() {
            return status;
        }
    }
}
