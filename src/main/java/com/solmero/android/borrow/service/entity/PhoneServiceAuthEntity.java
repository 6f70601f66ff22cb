/*
 * Holds the id and status of an asynchronous task returned by a service call, both read as plain
 * strings from matching JSON keys.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneServiceAuthEntity implements Entity {

    @JsonProperty private String asyncTaskId;
    @JsonProperty private String asyncStatus;

    public String getAsyncTaskId() {
        return asyncTaskId;
    }

    public String getAsyncStatus() {
        return asyncStatus;
    }
}
