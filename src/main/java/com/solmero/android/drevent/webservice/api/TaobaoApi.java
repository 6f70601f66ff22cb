/*
 * Retrofit interface that looks up IP address information for the caller's own address, sending a
 * fixed browser User-Agent header.
 */
package com.solmero.android.drevent.webservice.api;

import com.solmero.android.drevent.webservice.response.IpAddressInfoResponse;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface TaobaoApi {

    @Headers("User-Agent: Chrome")
    @GET("/service/getIpInfo.php?ip=myip")
    Flowable<IpAddressInfoResponse> getIpAddress();
}
