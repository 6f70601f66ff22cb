/*
 * Carries two strings, bizToken and requestId, bound by Jackson from keys of the same name. Each
 * reads as null when the response omits it.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FaceTokenEntity implements Entity {

    @JsonProperty
    private String bizToken;

    @JsonProperty
    private String requestId;

    public String getBizToken() {
        return bizToken;
    }

    public String getRequestId() {
        return requestId;
    }
}
