/*
 * Request body listing the employee ids to look up, written by Gson as a JSON array under
 * imEmployeeIds.
 */
package com.solmero.android.foxtalk.webservice.request;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * 获取客服信息的请求封装类
 */

public class GetEmployeesRequest {

    @SerializedName(value = "imEmployeeIds")
    private Set<Long> employeeIds;

    public GetEmployeesRequest(Set<Long> employeeIds) {
        this.employeeIds = employeeIds;
    }
}
