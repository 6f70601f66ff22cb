/*
 * Adds a status string, bound from the JSON key "status", to the members inherited from
 * BooleanEntity.
 */
package com.solmero.android.borrow.service.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 获取人脸识别是否通过
 */
public class FaceResultEntity extends BooleanEntity {

    @JsonProperty
    private String status;

    public String getStatus() {
        return status;
    }
}
