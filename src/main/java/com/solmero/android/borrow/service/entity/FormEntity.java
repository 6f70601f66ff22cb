/*
 * A form made of type, sort and website strings plus a list of FieldEntity, all bound by Jackson.
 * The PARAM_ constants are public string keys and are not read inside this class. Only the field
 * list has a setter, and it returns this for chaining.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FormEntity implements Entity {
    /**
     * Public key constants. The value of each constant is what callers pass, whatever the
     * constant's name.
     */
    public static final String PARAM_LOAN_APP_ID = "loanId";
    public static final String PARAM_WEBSITE = "website";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_SORT = "sort";
    public static final String PARAM_CITY = "city";
    @JsonProperty
    private String type;
    @JsonProperty
    private String sort;
    @JsonProperty
    private String website;
    /**
     * Each element of the JSON "fields" array is deserialized as a FieldEntity, with enable left
     * at its default of true.
     */
    @JsonProperty
    private List<FieldEntity> fields;

    public String getWebsite() {
        return website;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public List<FieldEntity> getFields() {
        return fields;
    }

    /**
     * Stores the given list reference without copying it, so later changes to that list show
     * through getFields.
     */
    public FormEntity setFields(List<FieldEntity> fields) {
        this.fields = fields;
        return this;
    }

    @Override
    public String toString() {
        // Prints only the field list, using the list's own toString. For standard lists this joins
        // each FieldEntity.toString inside brackets, and a null list prints "null".
        return "{ fields: " + fields + " }";
    }
}
