/*
 * Holds a list of conditions read from JSON. Each ConditionEntity gives an id, a type, owner
 * details, content, display text and four status flags, all read-only through getters. Nothing
 * here filters the list or checks that required conditions are completed.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProtocolBindEntity implements Entity {

    /**
     * Null when the key is missing; an empty JSON array gives an empty list.
     */
    @JsonProperty private List<ConditionEntity> conditions;

    public List<ConditionEntity> getConditions() {
        return conditions;
    }

    public static class ConditionEntity implements Entity {
        @JsonProperty private long processConditionId;
        @JsonProperty private String conditionType;
        @JsonProperty private String ownerType;
        /**
         * ownerSsn is held as a plain string, and its getter returns it as received.
         */
        @JsonProperty private String ownerSsn;
        @JsonProperty private String conditionContent;
        @JsonProperty private String displayWording;
        /**
         * The four flags are primitives, so any flag whose key is absent reads as false.
         */
        @JsonProperty private boolean isCompleted;
        @JsonProperty private boolean isRequired;
        @JsonProperty private boolean isVideoSign;
        @JsonProperty private boolean isChecked;

        public long getProcessConditionId() {
            return processConditionId;
        }

        public String getConditionType() {
            return conditionType;
        }

        public String getOwnerType() {
            return ownerType;
        }

        public String getOwnerSsn() {
            return ownerSsn;
        }

        public String getConditionContent() {
            return conditionContent;
        }

        public String getDisplayWording() {
            return displayWording;
        }

        public boolean isCompleted() {
            return isCompleted;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public boolean isVideoSign() {
            return isVideoSign;
        }

        public boolean isChecked() {
            return isChecked;
        }
    }
}
