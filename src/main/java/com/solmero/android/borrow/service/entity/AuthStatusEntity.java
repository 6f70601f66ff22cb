/*
 * Holds an authorization checklist from the server, split into required and non-required items;
 * each item pairs a name with whether it is authorized.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AuthStatusEntity implements Entity {
    /**
     * Either list is null if the response leaves it out.
     */
    @JsonProperty
    private List<ItemStatusEntity> requiredList;
    @JsonProperty
    private List<ItemStatusEntity> nonRequiredList;

    public List<ItemStatusEntity> getRequiredList() {
        return requiredList;
    }

    public List<ItemStatusEntity> getNonRequiredList() {
        return nonRequiredList;
    }

    /**
     * authorized is primitive, so a missing value is read as false.
     */
    public static class ItemStatusEntity implements Entity {
        @JsonProperty
        private String name;
        @JsonProperty
        private boolean authorized;

        public String getName() {
            return name;
        }

        public boolean isAuthorized() {
            return authorized;
        }
    }
}
