/*
 * One named on/off switch from the CMS, with an optional payload whose type T is set by how the
 * containing list is declared.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CMSBreakersItem<T> implements Entity {

    @JsonProperty
    private String name;
    /**
     * Reads false when absent.
     */
    @JsonProperty
    private boolean value;
    @JsonProperty
    private T customFieldJson;

    public String getName() {
        return name;
    }

    public boolean isValue() {
        return value;
    }

    public T getCustomFieldJson() {
        return customFieldJson;
    }
}
