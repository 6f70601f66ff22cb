/*
 * Wraps a single boolean result from the server; a response without the result field yields false.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BooleanEntity implements Entity{
    @JsonProperty
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
