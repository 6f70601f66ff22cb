/*
 * Typed form of the CMS switch list, in which each item's custom JSON is read as an EmergentPage
 * holding a url plus the start and end of the time it is in effect.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CMSBreakersEmergentPage implements Entity {
    @JsonProperty
    private int totalRecords;
    /**
     * Naming the generic argument here lets Jackson build EmergentPage objects for customFieldJson
     * instead of generic maps.
     */
    @JsonProperty
    private List<CMSBreakersItem<EmergentPage>> list;

    public int getTotalRecords() {
        return totalRecords;
    }

    public List<CMSBreakersItem<EmergentPage>> getList() {
        return list;
    }

    /**
     * 紧急情况页面
     */
    public static class EmergentPage implements Entity {

        @JsonProperty
        private String url;
        /**
         * Both bounds are raw longs and read 0 when absent.
         */
        @JsonProperty// 开始生效时间
        private long startDate;
        @JsonProperty// 结束生效时间
        private long endDate;

        public String getUrl() {
            return url;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
