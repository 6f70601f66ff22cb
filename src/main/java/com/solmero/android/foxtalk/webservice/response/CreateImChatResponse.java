/*
 * Read-only Gson model of the data returned when a chat session is created. Through getters it
 * exposes the assigned employee, the new and previous chat ids, a wait count and an online flag.
 */
package com.solmero.android.foxtalk.webservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * 创建会话的返回封装类
 */

public class CreateImChatResponse {

    @SerializedName(value = "employeeName")
    private String employeeName;

    /**
     * Fields absent from the JSON keep Java defaults: 0 for the ids and the wait number, false for
     * the flag, and null for the strings.
     */
    @SerializedName(value = "imEmployeeId")
    private long employeeId;

    @SerializedName(value = "imChatId")
    private long chatId;

    @SerializedName(value = "lastImChatId")
    private long lastChatId;

    @SerializedName(value = "remainingWaitNum")
    private int remainingWaitNum;

    @SerializedName(value = "employeeType")
    private String employeeType;

    @SerializedName(value = "serviceManagerOnline")
    private boolean serviceManagerOnline;

    public String getEmployeeName() {
        return employeeName;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getChatId() {
        return chatId;
    }

    public long getLastChatId() {
        return lastChatId;
    }

    public int getRemainingWaitNum() {
        return remainingWaitNum;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public boolean isServiceManagerOnline() {
        return serviceManagerOnline;
    }
}
