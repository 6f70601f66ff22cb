/*
 * Describes one authorization record read from JSON: status, type, time, source, a third-party key
 * and a nested parameter block.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PolicyAuthorizationEntity implements Entity {

    @JsonProperty private String status;
    @JsonProperty private String authType;
    /**
     * authTime stays a string, so any date parsing happens in the caller.
     */
    @JsonProperty private String authTime;
    @JsonProperty private String source;
    @JsonProperty private String thirdPartyKey;
    /**
     * A nested object deserialized into PolicyAuthorizationParameterEntity; null when the key is
     * absent.
     */
    @JsonProperty private PolicyAuthorizationParameterEntity thirdPartyParameters;

    public String getAuthType() {
        return authType;
    }

    public String getSource() {
        return source;
    }

    public String getThirdPartyKey() {
        return thirdPartyKey;
    }

    public String getStatus() {
        return status;
    }

    public String getAuthTime() {
        return authTime;
    }

    public PolicyAuthorizationParameterEntity getThirdPartyParameters() {
        return thirdPartyParameters;
    }
}
