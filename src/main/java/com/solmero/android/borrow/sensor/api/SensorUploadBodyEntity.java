/*
 * Request body for the sensor upload: an outer object holding a list of entries, each pairing
 * sensor samples with a loan-application status string and an integer type.
 */
package com.solmero.android.borrow.sensor.api;

import com.solmero.android.borrow.sensor.SensorData;
import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SensorUploadBodyEntity implements Entity {
    @JsonProperty
    List<SensorDataEntity> gyroscopeLinearAcceleratorRequest;

    public SensorUploadBodyEntity(List<SensorDataEntity> gyroscopeLinearAcceleratorRequest) {
        this.gyroscopeLinearAcceleratorRequest = gyroscopeLinearAcceleratorRequest;
    }

    public static class SensorDataEntity implements Entity {

        @JsonProperty
        List<SensorData> dataList;
        @JsonProperty
        String loanApplyStatus;
        @JsonProperty
        int type;

        public SensorDataEntity(List<SensorData> dataList, String loanApplyStatus, int type) {
            this.dataList = dataList;
            this.loanApplyStatus = loanApplyStatus;
            this.type = type;
        }
    }
}
