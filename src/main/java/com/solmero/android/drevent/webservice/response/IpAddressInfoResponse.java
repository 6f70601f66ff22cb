/*
 * Gson model of a reply with an integer code and a nested data object whose ip field holds an
 * address string; both classes implement Serializable.
 */
package com.solmero.android.drevent.webservice.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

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
     * Static nested, so Gson can build it without an enclosing instance.
     */
    public static class IpAddressData implements Serializable {
        @SerializedName(value = "ip")
        private String ip;

        public String getIp() {
            return ip;
        }
    }
}
