package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 保单所在的保险公司网站
 */
public class PolicyInsuranceInfoEntity implements Entity {
    @JsonProperty
    private String website;
    @JsonProperty
    private String websiteName;

    public String getWebsite() {
        return website;
    }

    public String getWebsiteName() {
        return websiteName;
    }
}
