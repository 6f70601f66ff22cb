/*
 * Gson envelope for chat responses: a status code, a message and the typed data payload.
 */
package com.solmero.android.foxtalk.webservice;

import com.google.gson.annotations.SerializedName;

/**
 * 基础结果的包裹类
 */

public class ResponseWrapper<T> {

    @SerializedName(value = "code")
    public int code;
    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "data")
    public T data;

}
