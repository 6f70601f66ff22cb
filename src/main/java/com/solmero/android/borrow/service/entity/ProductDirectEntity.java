/*
 * Carries a flag read from the key isDirectNba and a product string from directProduct; the flag
 * is false when its key is absent.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductDirectEntity implements Entity {
    @JsonProperty
    private boolean isDirectNba;
    @JsonProperty
    private String directProduct;

    public boolean isDirectNba() {
        return isDirectNba;
    }

    public String getDirectProduct() {
        return directProduct;
    }
}
