/*
 * Declares the Retrofit endpoints for account messages and for data the app reports: device
 * fingerprint data, contacts and call records with a root flag, GPS and network attributes, matrix
 * data, blacklist checks, and per-loan material lists and status logs. The message calls all carry
 * an app query or field that scopes them, and messages pages its results with page and pageSize.
 * requestMaterials and saveMaterials use the same loanAppId and configCode pair; saveMaterials
 * posts a MaterialsEntity through the registered converter.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BlackListEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.MaterialsEntity;
import com.solmero.android.borrow.service.entity.MatrixDataEntity;
import com.solmero.android.borrow.service.entity.MessagesEntity;
import com.solmero.android.borrow.service.entity.StatusLogEntity;
import com.solmero.android.borrow.service.entity.UnreadEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Most paths here begin with a slash and resolve from the host root, while the four appmsgs paths
 * are relative to the base URL's path. saveDeviceFingerprint targets a gateway path, and its
 * Result wraps BooleanEntity directly with no ContentWrapper, so the body is parsed as a bare
 * BooleanEntity. In saveContactsandCalls the boxed Boolean isRoot drops the field when null. Every
 * FieldMap entry needs a non-null key and value, or Retrofit throws IllegalArgumentException.
 * saveGPSAndNetwork mixes a query parameter with form fields, so actionType travels in the URL.
 */
public interface BaseInfoRequest {

    /**
     * 查询消息未读数
     */
    @GET("api/v2/user/appmsgs/unreadNum")
    Flowable<Result<ContentWrapper<UnreadEntity>>> checkUnreadMessage(
            @Query("app") String app);

    /**
     * 发送黑匣子数据
     */
    @Headers("Content-type:application/json")
    @POST("/gw/borrow-api/v4/borrowers/{borrowerId}/device-data")
    Flowable<Result<BooleanEntity>> saveDeviceFingerprint(@Path("borrowerId") String borrowerId,
                                                          @Query("actionType") String actionType,
                                                          @Body RequestBody body);

    /**
     * 标记消息已读
     */
    @FormUrlEncoded
    @POST("api/v2/user/appmsgs/{msgId}/read")
    Flowable<Result<ContentWrapper<EmptyEntity>>> messageRead(@Path("msgId") String msgId,
            @Field("app") String app);

    /**
     * 全部标记已读
     */
    @FormUrlEncoded
    @POST("api/v2/user/appmsgs/readAll")
    Flowable<Result<ContentWrapper<EmptyEntity>>> messageReadAll(@Field("app") String app);

    /**
     * 获取消息列表
     */
    @GET("api/v2/user/appmsgs")
    Flowable<Result<ContentWrapper<MessagesEntity>>> messages(@Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("app") String app);

    /**
     * 获取借款单需要上传的图片列表, 以及上传状态
     */
    @GET("/api/v2/borrower/loanapp/materials")
    Flowable<Result<ContentWrapper<MaterialsEntity>>> requestMaterials(
            @Query("loanAppId") long loanId, @Query("configCode") String configCode);

    /**
     * 后台请求异常信息上传的matrix-data
     */
    @POST("/api/v2/borrower/validate/matrix-data")
    Flowable<Result<ContentWrapper<MatrixDataEntity>>> requestMatrixData();


    /**
     * 获取订单状态日志
     */
    @GET("/api/v2/loanappApi/borrower/uid/apps/{loanAppId}/statuslog")
    Flowable<Result<ContentWrapper<StatusLogEntity>>> requestStatusLog(
            @Path("loanAppId") long loanId);

    /**
     * 请求黑名单
     */
    @POST("/api/v2/borrower/loanapp/black-list")
    Flowable<Result<ContentWrapper<BlackListEntity>>> triggerBlackListCheck(
            @Query("loanAppId") long loanId, @Query("optionType") String optionType);

    /**
     * 保存用户通讯录和通话记录
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/contactsandcalls")
    Flowable<Result<ContentWrapper<BooleanEntity>>> saveContactsandCalls(@FieldMap
            Map<String, String> listContent, @Field("isRoot") Boolean isRoot);

    /**
     * 上传GPS和手机网络信息
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/agent/attribute")
    Flowable<Result<ContentWrapper<BooleanEntity>>> saveGPSAndNetwork(
            @Query("actionType") String actionType, @FieldMap Map<String, String> locationContent);

    /**
     * 保存上传的信息
     */
    @POST("/api/v2/borrower/loanapp/materials")
    Flowable<Result<ContentWrapper<BooleanEntity>>> saveMaterials(@Query("loanAppId") long loanId,
            @Query("configCode") String configCode, @Body MaterialsEntity uploadContent);
}
