/*
 * Wraps a list of ad entries from a response. Each entry is a flat set of display strings plus a
 * counter and an active flag, all filled by Jackson from JSON keys that match the field names.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LoanRiverAdListEntity implements Entity {

    @JsonProperty
    private List<LoanRiverAdEntity> list;

    public List<LoanRiverAdEntity> getList() {
        return list;
    }

    /**
     * quota, rate and duration arrive as strings and are returned untouched, so any number
     * formatting or parsing is up to the caller.
     */
    public static class LoanRiverAdEntity implements Entity {
        @JsonProperty
        private String name;
        @JsonProperty
        private String tags;
        @JsonProperty
        private String feature;
        @JsonProperty
        private String logo;
        @JsonProperty
        private String url;
        @JsonProperty
        private String duration;
        /**
         * A primitive long, so a missing key leaves it at 0 rather than null.
         */
        @JsonProperty
        private long counter;
        @JsonProperty
        private String quota;
        @JsonProperty
        private String rate;
        @JsonProperty
        private String code;
        @JsonProperty
        private boolean active;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public String getUrl() {
            return url;
        }

        public String getQuota() {
            return quota;
        }

        public String getRate() {
            return rate;
        }

        public String getCode() {
            return code;
        }

        public String getTags() {
            return tags;
        }

        public String getFeature() {
            return feature;
        }

        public String getDuration() {
            return duration;
        }

        public long getCounter() {
            return counter;
        }

        public boolean isActive() {
            return active;
        }
    }
}
