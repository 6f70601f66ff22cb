/*
 * Carries only a status string read from the response; it is null when the key is absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneServiceSmsCodeEntity implements Entity{

    @JsonProperty
    private String status;

    public String getStatus() {
        return status;
    }
}
