/*
 * Holds one product offer read from JSON, with a maximum quota, a rate, a term and its optional
 * alternatives.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NbaProductEntity implements Entity {
    @JsonProperty
    private long maxQuota;
    /**
     * Typed as Object, so Jackson binds whatever JSON shape arrives, such as a map, a list or a
     * scalar. Callers must check the runtime type before casting.
     */
    @JsonProperty
    private Object optionalCreditItem;
    @JsonProperty
    private String productCode;
    @JsonProperty
    private String rate;//年化利率
    @JsonProperty
    private Object requireCreditItem;
    @JsonProperty
    private String term;
    /**
     * Extra term choices as strings; null when the key is absent.
     */
    @JsonProperty
    private List<String> termOptional;
    @JsonProperty
    private String type;

    public long getMaxQuota() {
        return maxQuota;
    }

    public Object getOptionalCreditItem() {
        return optionalCreditItem;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRate() {
        return rate;
    }

    public Object getRequireCreditItem() {
        return requireCreditItem;
    }

    public String getTerm() {
        return term;
    }

    public List<String> getTermOptional() {
        return termOptional;
    }

    public String getType() {
        return type;
    }
}
