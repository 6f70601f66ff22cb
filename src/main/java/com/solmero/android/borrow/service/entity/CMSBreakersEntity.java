/*
 * Untyped form of the CMS switch list: a total record count plus items whose custom JSON has no
 * declared type.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown response fields are skipped instead of making the parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CMSBreakersEntity implements Entity {
    @JsonProperty
    private int totalRecords;
    /**
     * With the raw item type, customFieldJson is built as whatever Jackson picks for Object, such
     * as a map.
     */
    @JsonProperty
    private List<CMSBreakersItem> list;

    public int getTotalRecords() {
        return totalRecords;
    }

    public List<CMSBreakersItem> getList() {
        return list;
    }
}
