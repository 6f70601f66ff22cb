/*
 * Read-only holder for two values taken from a token's content, filled by Jackson through the
 * annotated upper-case fields. toString prints each value on its own line, labelling AID in lower
 * case.
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * jwt token的content实体
 */

public class JwtTokenContent implements Entity {

    @JsonProperty
    private String AID;

    @JsonProperty
    private String CHANNEL_STRING;

    public String getAID() {
        return AID;
    }

    public String getCHANNEL_STRING() {
        return CHANNEL_STRING;
    }

    @Override
    public String toString() {
        return "{" +
                "\naid: " + AID +
                "\n, CHANNEL_STRING: " + CHANNEL_STRING +
                "\n}";
    }
}
