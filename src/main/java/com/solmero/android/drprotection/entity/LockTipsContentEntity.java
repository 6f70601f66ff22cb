package com.solmero.android.drprotection.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

import java.util.ArrayList;

/**
 * 解锁提示列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LockTipsContentEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private int totalRecords;
    @JsonProperty
    private ArrayList<LockTipsEntity> list;

    public int getTotalRecords() {
        return totalRecords;
    }

    public ArrayList<LockTipsEntity> getList() {
        return list;
    }
}
