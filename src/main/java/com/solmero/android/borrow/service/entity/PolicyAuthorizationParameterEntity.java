/*
 * Holds the list of PolicyInsuranceInfoEntity items nested inside an authorization record's
 * third-party parameters; the list is null if the key is absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PolicyAuthorizationParameterEntity implements Entity{

    @JsonProperty private List<PolicyInsuranceInfoEntity> insuranceInfo;

    public List<PolicyInsuranceInfoEntity> getInsuranceInfo() {
        return insuranceInfo;
    }
}
