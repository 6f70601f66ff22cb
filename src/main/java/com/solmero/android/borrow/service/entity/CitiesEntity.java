/*
 * Wraps the city list returned by the server; each CityEntity can nest its own sub list, so this
 * is the root of a tree.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CitiesEntity implements Entity{
    @JsonProperty
    private List<CityEntity> cities;

    public List<CityEntity> getCities() {
        return cities;
    }
}
