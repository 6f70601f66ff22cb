/*
 * Gson model with its own top-level code and data fields rather than a ResponseWrapper.
 */
package com.solmero.android.foxtalk.webservice.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 外网ip返回封装类
 */

public class IpAddressInfoResponse implements Serializable {

    @SerializedName(value = "code")
    private int mCode;

    @SerializedName(value = "data")
    private IpAddressData mData;

    public IpAddressData getData() {
        return mData;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Declares no fields, so Gson skips every key inside data and only an empty object remains.
     */
    public static class IpAddressData {
    }

}
