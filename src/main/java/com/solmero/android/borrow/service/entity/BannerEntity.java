package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 一条Banner：名称、图片和点击后打开的链接
 */
public class BannerEntity implements Entity {
    @JsonProperty
    private String name;
    @JsonProperty
    private String image;
    @JsonProperty
    private String link;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
