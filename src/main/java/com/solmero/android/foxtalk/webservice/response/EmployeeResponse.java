/*
 * One entry of the list that ChatApi.getEmployees returns, read by Gson and exposed through
 * getters; a missing robot field reads as false and a missing id as 0.
 */
package com.solmero.android.foxtalk.webservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * 客服信息封装类
 */

public class EmployeeResponse {

    @SerializedName(value = "employeeName")
    private String employeeName;

    @SerializedName(value = "imEmployeeId")
    private long employeeId;

    @SerializedName(value = "robot")
    private boolean robot;

    @SerializedName(value = "employeeType")
    private String employeeType;

    public long getEmployeeId() {
        return employeeId;
    }

    public boolean isRobot() {
        return robot;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getEmployeeName() {
        return employeeName;
    }
}
