/*
 * Carries the two tokens returned after login, filled by Jackson through the annotated fields. The
 * setters return this so that calls chain, as in new
 * JwtLoginEntity().setAccessToken(a).setAuthenticationJwt(b).
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 登录后的jwt实体
 */

public class JwtLoginEntity implements Entity {

    @JsonProperty
    private String accessToken;

    @JsonProperty
    private String authenticationJwt;

    public JwtLoginEntity() {

    }

    public String getAuthenticationJwt() {
        return authenticationJwt;
    }

    public JwtLoginEntity setAuthenticationJwt(String authenticationJwt) {
        this.authenticationJwt = authenticationJwt;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public JwtLoginEntity setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
