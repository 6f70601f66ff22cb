package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * CMS数据字典：一个类型下的全部条目
 */
public class CMSDictionaryEntity implements Entity {
    @JsonProperty
    private int totalRecords;
    @JsonProperty
    private List<CMSDictionaryItemEntity> list;

    public int getTotalRecords() {
        return totalRecords;
    }

    public List<CMSDictionaryItemEntity> getList() {
        return list;
    }

    /**
     * 字典条目：key 为取值，value 为展示文字
     */
    public static class CMSDictionaryItemEntity implements Entity {
        @JsonProperty
        private String key;
        @JsonProperty
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
