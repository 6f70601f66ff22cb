/*
 * Gson model holding the unread message count read from imUnReadCount, 0 when absent.
 */
package com.solmero.android.foxtalk.webservice.response;

import com.google.gson.annotations.SerializedName;

/**
 * 未读数量的返回封装类
 */

public class UnReadCountResponse {

    @SerializedName(value = "imUnReadCount")
    private int unReadCount;

    public int getUnReadCount() {
        return unReadCount;
    }
}
