package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 可预览的合同：合同类型和预览地址
 */
public class ContractsPreviewEntity implements Entity {
    @JsonProperty
    private String name;
    @JsonProperty
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
