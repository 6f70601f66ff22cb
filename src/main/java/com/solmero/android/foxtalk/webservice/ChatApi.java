/*
 * Declares the chat HTTP endpoints as a Retrofit interface that ApiFactory.createService turns
 * into a working proxy. Every method returns a Flowable of ResponseWrapper and sets a v header
 * through @Headers. FoxTalkInterceptor then adds another v header value to each request, because
 * OkHttp's addHeader appends rather than replaces. Request bodies are written as JSON by Gson from
 * the request classes.
 */
package com.solmero.android.foxtalk.webservice;

import com.solmero.android.foxtalk.webservice.request.CreateSessionRequest;
import com.solmero.android.foxtalk.webservice.request.EstimateChatRequest;
import com.solmero.android.foxtalk.webservice.request.GetEmployeesRequest;
import com.solmero.android.foxtalk.webservice.request.SendMessageRequest;
import com.solmero.android.foxtalk.webservice.request.TransferRequest;
import com.solmero.android.foxtalk.webservice.response.CreateImChatResponse;
import com.solmero.android.foxtalk.webservice.response.EmployeeResponse;
import com.solmero.android.foxtalk.webservice.response.HistoryMessageResponse;
import com.solmero.android.foxtalk.webservice.response.UnReadCountResponse;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 聊天api类
 */

public interface ChatApi {

    /**
     * Without query parameters, the message list is fetched with whatever defaults the server
     * applies.
     */
    @Headers("v:20170123")
    @GET("saas/im/customer/message/list")
    Flowable<ResponseWrapper<HistoryMessageResponse>> messages();

    @Headers("v:20170123")
    @GET("saas/im/customer/message/list")
    Flowable<ResponseWrapper<HistoryMessageResponse>> messages(@Query("lastMsgTime") long maxMsgTime);

    /**
     * Both arguments become query parameters, e.g. messages(1500, 20) requests
     * saas/im/customer/message/list?lastMsgTime=1500&pageSize=20.
     */
    @Headers("v:20170123")
    @GET("saas/im/customer/message/list")
    Flowable<ResponseWrapper<HistoryMessageResponse>> messages(@Query("lastMsgTime") long maxMsgTime, @Query("pageSize") int pageSize);

    @Headers({"Content-Type: application/json", "v:20180828"})
    @POST("restful/api/im/createImChat")
    Flowable<ResponseWrapper<CreateImChatResponse>> createImChat(@Body CreateSessionRequest request);

    @Headers({"Content-Type: application/json", "v:20180828"})
    @POST("restful/api/im/transferImChat")
    Flowable<ResponseWrapper<Void>> transfer(@Body TransferRequest request);

    /**
     * The part name closes the name attribute early, so the Content-Disposition header reads
     * name="file"; filename="image.jpg" and the body is sent as a file field whatever its real
     * content.
     */
    @Headers("v:20170123")
    @Multipart
    @POST("saas/im/uploadFile")
    Flowable<ResponseWrapper<String>> upload(@Part("file\"; filename=\"image.jpg") RequestBody file);


    @Headers("v:20180828")
    @POST("restful/api/im/sendMessage")
    Flowable<ResponseWrapper<Void>> sendMessage(@Body SendMessageRequest request);

    /**
     * The leading slash makes Retrofit resolve the path from the host root, dropping any path
     * segment in the base URL, unlike the relative paths above.
     */
    @Headers("v:20170123")
    @GET("/saas/im/customer/message/ack")
    Flowable<ResponseWrapper<Void>> doAck(@Query("maxMessageTime") long maxMessageTime, @Query("sessionId") long sessionId);

    @Headers("v:20180828")
    @GET("/restful/api/im/getUnReadCountIncludeClosed")
    Flowable<ResponseWrapper<UnReadCountResponse>> getUnReadCount();

    @Headers("v:20180828")
    @POST("/restful/api/im/getEmployees")
    Flowable<ResponseWrapper<List<EmployeeResponse>>> getEmployees(@Body GetEmployeesRequest request);

    @Headers("v:20180828")
    @POST("/restful/api/im/estimateChat")
    Flowable<ResponseWrapper<Void>> estimateChat(@Body EstimateChatRequest request);

    @Headers("v:20180828")
    @GET("/restful/api/im/getChatScore")
    Flowable<ResponseWrapper<EstimateChatRequest>> getEstimateInfo(@Query("imChatId") long imChatId);

}
