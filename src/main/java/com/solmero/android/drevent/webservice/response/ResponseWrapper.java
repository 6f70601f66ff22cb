/*
 * Generic Gson envelope exposing the payload found under the data key.
 */
package com.solmero.android.drevent.webservice.response;

import com.google.gson.annotations.SerializedName;

public class ResponseWrapper<T>{
    @SerializedName(value = "data")
    private T data;

    public T getData() {
        return data;
    }
}
