/*
 * Gson model of a reply carrying a customer id and a server time, both read as long values.
 */
package com.solmero.android.drevent.webservice.response;

import com.google.gson.annotations.SerializedName;

public class CustomerOnlineResponse{
    @SerializedName(value = "customerId")
    private long customerId ;
    @SerializedName(value = "serverTime")
    private long serverTime;

    public long getCustomerId() {
        return customerId;
    }

    public long getServerTime() {
        return serverTime;
    }
}
