/*
 * Holds one page of coupons parsed from a JSON object by Jackson. The count can arrive under
 * either "totalNums" or "totalRecords", and the coupon array under either "availableCoupons" or
 * "unavailableCoupons". Each pair of keys writes the same private field through @JsonSetter
 * methods, while the fields themselves carry @JsonIgnore. The nested CouponEntity holds one coupon
 * and derives its expired and used flags from the raw status string. CouponType maps the type
 * name, and createTestData builds a sample instance from an inline JSON string.
 */
package com.solmero.android.borrow.service.entity;

import android.util.Log;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * 优惠券的实体
 *
 */
public class CouponListEntity implements Entity {

    /**
     * Filled only through setAvailableCoupons or setUnavailableCoupons, so one instance holds a
     * single list. If a response carries both keys, the setter Jackson calls last overwrites the
     * other. If neither key is present, the list stays null.
     */
    @JsonIgnore
    private List<CouponEntity> list;
    /**
     * Written by both setTotalRecords and setTotalNums, and stays 0 when the JSON has neither key.
     * It is read from its own key and is never derived from the size of the list.
     */
    @JsonIgnore
    private int totalRecords;

    /**
     * Parses the inline JSON with a fresh ObjectMapper using default settings, so every key in the
     * sample must map to a known property or parsing fails. In the sample, totalNums is 2 while
     * availableCoupons has eight entries. The result therefore has getTotalRecords() == 2 and
     * getList().size() == 8. Of those eight, four are BOUND, three are EXPIRED and one is USED.
     */
    public static CouponListEntity createTestData() {
        ObjectMapper objectMapper = new ObjectMapper();
        String json = "{\n" +
                "    \"totalNums\":2,\n" +
                "    \"availableCoupons\":[\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478921,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"BOUND\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478922,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"BOUND\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478923,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"BOUND\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478924,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"BOUND\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478925,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"EXPIRED\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478926,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"USED\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478927,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"EXPIRED\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        },\n" +
                "        {\n" +
                "            \"couponType\":\"DERATE_COUPON\",\n" +
                "            \"couponId\":60456478928,\n" +
                "            \"couponCode\":\"Djpj9pvcdWIII1379\",\n" +
                "            \"couponDisplayName\":\"减免券\",\n" +
                "            \"validStartDate\":1544503857000,\n" +
                "            \"validEndDate\":1576079999000,\n" +
                "            \"deductAmount\":25,\n" +
                "            \"couponStatus\":\"EXPIRED\",\n" +
                "            \"activatedDate\":1544503857000\n" +
                "        }\n" +
                "    ]\n" +
                "}";

        // readValue builds the object by calling the annotated setters as it meets each key in the
        // string.
        try {
            return objectMapper.readValue(json, CouponListEntity.class);
        } catch(IOException e) {
            // A parse failure is only logged under the tag "OkHttp", and the method then falls
            // through to return null. Callers must check for null.
            Log.e("OkHttp", "test", e);
        }
        return null;
    }

    /**
     * Coupon types are matched by constant name. UNKNOWN is marked as the fallback for
     * unrecognised names, but Jackson applies that only when
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE is enabled on the mapper. With a default
     * mapper, such as the one in createTestData, an unknown name fails the whole parse.
     */
    public enum CouponType implements Entity {
        DERATE_COUPON, DISCOUNT_COUPON, @JsonEnumDefaultValue UNKNOWN;
    }

    public static class CouponEntity implements Entity {
        @JsonProperty
        private long couponId;

        @JsonProperty
        private CouponType couponType;

        @JsonProperty
        private String couponCode;
        @JsonProperty
        private String couponDisplayName;
        @JsonProperty
        private long validStartDate;
        @JsonProperty
        private long validEndDate;
        /**
         * An int, so a fractional amount in the JSON does not fit this field as a whole value.
         */
        @JsonProperty
        private int deductAmount;
        /**
         * Kept as the raw server string rather than an enum. The sample data uses BOUND, EXPIRED
         * and USED, and the two flags below compare against these literals.
         */
        @JsonProperty
        private String couponStatus;
        @JsonProperty
        private long activatedDate;

        public long getCouponId() {
            return couponId;
        }

        public CouponType getCouponType() {
            return couponType;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public String getCouponDisplayName() {
            return couponDisplayName;
        }

        public long getValidStartDate() {
            return validStartDate;
        }

        public long getValidEndDate() {
            return validEndDate;
        }

        public long getActivatedDate() {
            return activatedDate;
        }

        public int getDeductAmount() {
            return deductAmount;
        }

        public String getCouponStatus() {
            return couponStatus;
        }

        @JsonIgnore
        public boolean isExpired() {
            // The constant comes first, so a null status gives false instead of throwing.
            return "EXPIRED".equals(couponStatus);
        }

        @JsonIgnore
        public boolean isUsed() {
            // True for every status other than EXPIRED or BOUND. "USED" gives true, "BOUND" gives
            // false, and a null status also gives true because both equals checks fail. Any new
            // status value the server adds will count as used.
            return !"EXPIRED".equals(couponStatus) && !"BOUND".equals(couponStatus);
        }
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    /**
     * Accepts the "totalRecords" key. setTotalNums below writes the same field for the "totalNums"
     * key.
     */
    @JsonSetter("totalRecords")
    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * Returns the stored list reference, or null when no coupon array key was present.
     */
    public List<CouponEntity> getList() {
        return list;
    }
    /**
     * Handles the "totalNums" key used by the sample data. Whichever count key Jackson processes
     * last sets the value.
     */
    @JsonSetter("totalNums")
    public void setTotalNums(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * This setter and setUnavailableCoupons share one field, so the caller decides by which
     * endpoint it called whether the list holds available or unavailable coupons.
     */
    @JsonSetter("availableCoupons")
    public void setAvailableCoupons(List<CouponEntity> list) {
        this.list = list;
    }

    @JsonSetter("unavailableCoupons")
    public void setUnavailableCoupons(List<CouponEntity> list) {
        this.list = list;
    }
}
