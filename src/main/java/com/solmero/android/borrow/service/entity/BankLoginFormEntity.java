/*
 * Describes the bank login form settings returned by the server as five plain strings: website,
 * type, sort, login type and organization id. None is checked, so any may be null when the
 * response leaves it out.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BankLoginFormEntity implements Entity{
    @JsonProperty
    private String website;
    @JsonProperty
    private String type;
    @JsonProperty
    private String sort;
    @JsonProperty
    private String loginType;
    @JsonProperty
    private String organizationId;

    public String getWebsite() {
        return website;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getOrganizationId() {
        return organizationId;
    }
}
