/*
 * Carries one string, authenticationJwt, bound from the JSON key of the same name. The getter
 * returns it as received, or null when absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JwtTokenEntity implements Entity{
    @JsonProperty
    private String authenticationJwt;

    public String getAuthenticationJwt() {
        return authenticationJwt;
    }
}
