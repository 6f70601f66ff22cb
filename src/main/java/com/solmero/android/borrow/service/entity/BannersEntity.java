/*
 * Wraps the banner list from the server; the getter is named getBanners while the JSON field stays
 * list.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BannersEntity implements Entity {
    @JsonProperty
    private List<BannerEntity> list;

    public List<BannerEntity> getBanners() {
        return list;
    }
}
