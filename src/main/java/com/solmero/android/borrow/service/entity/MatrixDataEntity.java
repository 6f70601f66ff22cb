/*
 * Carries a pass/fail result and a list of missing data names, read from the JSON keys isPass and
 * missingData.
 */
package com.solmero.android.borrow.service.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MatrixDataEntity implements Entity {

    public static class MatrixDataEnum {
    }

    @JsonProperty
    private boolean isPass;

    @JsonProperty
    private List<String> missingData;

    public List<String> getMissingData() {
        return missingData;
    }

    public boolean getIsPass() {
        return isPass;
    }
}
