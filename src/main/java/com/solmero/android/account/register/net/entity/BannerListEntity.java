package com.solmero.android.account.register.net.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

import java.util.List;

/**
 * 注册页的广告图列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerListEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private List<BannerEntity> list;

    public List<BannerEntity> getList() {
        return list;
    }
}
