/*
 * Holds a page of CMS text items, each a title and content string, together with totalRecords.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CMSItemsEntity implements Entity {
    /**
     * totalRecords is a separate count from the server and is not derived from the list's size.
     */
    @JsonProperty
    private int totalRecords;
    @JsonProperty
    private List<CMSItemEntity> list;

    public int getTotalRecords() {
        return totalRecords;
    }

    public List<CMSItemEntity> getList() {
        return list;
    }

    public static class CMSItemEntity implements Entity {
        @JsonProperty
        private String title;
        @JsonProperty
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
