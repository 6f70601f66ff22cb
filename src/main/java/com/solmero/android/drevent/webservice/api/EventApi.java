/*
 * Retrofit interface for the event endpoints: fetching a connector, initializing a customer and
 * bringing it online, pulling merged offline event messages, and acknowledging them by id.
 */
package com.solmero.android.drevent.webservice.api;

import com.solmero.android.drevent.webservice.response.CustomerOnlineResponse;
import com.solmero.android.drevent.webservice.response.EventMessageResponse;
import com.solmero.android.drevent.webservice.response.ResponseWrapper;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Set;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EventApi {

    /**
     * no-cache makes OkHttp revalidate with the server instead of serving the connector from the
     * event client's disk cache.
     */
    @Headers({"Cache-Control:no-cache", "v:20170123"})
    @GET("saas/im/getConnector")
    Flowable<ResponseWrapper<String>> connector();

    @Headers("v:20180828")
    @GET("restful/api/im/customerInit")
    Flowable<ResponseWrapper<Long>> customerInitialize(@Query("tenantId") long tenantId);

    /**
     * Same endpoint as the overload above, with a token query parameter added.
     */
    @Headers("v:20180828")
    @GET("restful/api/im/customerInit")
    Flowable<ResponseWrapper<Long>> customerInitialize(@Query("tenantId") long tenantId, @Query("token") String token);

    @Headers("v:20180828")
    @GET("restful/api/im/switchCustomerStatus?statusCode=1")
    Flowable<ResponseWrapper<CustomerOnlineResponse>> customerOnline();

    @GET("saas/im/customer/userMessage/{customerId}/EVENT/merged-by-type")
    Flowable<ResponseWrapper<Set<EventMessageResponse>>> offlineEventMessages(@Path("customerId") long customerId);

    /**
     * The id list is sent as the JSON request body via Gson.
     */
    @PUT("saas/im/customer/userMessage/ack/{customerId}/EVENT")
    Flowable<ResponseWrapper<Void>> ack(@Path("customerId") long customerId,
                                        @Body List<Long> ids);
}
