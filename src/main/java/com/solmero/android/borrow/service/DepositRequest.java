/*
 * Declares the deposit-account calls as a Retrofit interface. Retrofit builds each HTTP request
 * from the annotations, and each call emits one Result that holds either the parsed response or
 * the transport error, so network failures arrive as data rather than as Flowable errors. Every
 * path here lacks a leading slash, so it is resolved under the base URL's own path, and every
 * reply is parsed as a ContentWrapper around the entity type. Every GET call except
 * queryDepositStatus takes a callbackUrl and returns a DepositUrlEntity. protocolConfirm posts a
 * caller-built JSON body to a sub-path of protocolBindCard's endpoint and returns the same entity
 * type.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.DepositProtocolBindEntity;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.service.entity.DepositUrlEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * protocolBindCard and cancelAuthorization are POSTs with no parameters, so Retrofit sends them
 * with an empty body. preRepay posts form fields to the same endpoint as
 * RepaymentRequest.preRepay, but it parses the payload as a plain Object and sends no couponId.
 * Its accountId and loanId are primitive longs written as decimal text, so a loanId of 42 goes out
 * as loanId=42. A null String field such as returnUrl is left out of the form. Query values follow
 * the same rule, so getApplicationUrl with a null ssn sends no ssn parameter at all.
 */
public interface DepositRequest {

    /**
     * 充值存管预判断
     */
    @FormUrlEncoded
    @POST("api/v2/payment/api-gateway-prepay")
    Flowable<Result<ContentWrapper<Object>>> preRepay(@Field("requestAmount") String amount,
                                                                @Field("accountId") long accountId,
                                                                @Field("loanId") long loanId,
                                                                @Field("fundPurpose") String desc,
                                                                @Field("returnUrl") String returnUrl);

    /**
     * 获取绑卡URL
     */
    @POST("api/v2/payment/deposit/protocol-binding")
    Flowable<Result<ContentWrapper<DepositProtocolBindEntity>>> protocolBindCard();

    /**
     * 获取绑卡结果
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("api/v2/payment/deposit/protocol-binding/confirmation")
    Flowable<Result<ContentWrapper<DepositProtocolBindEntity>>> protocolConfirm(@Body RequestBody body);

    /**
     * 存管开户
     */
    @GET("api/v2/borrower/deposit/account-activation")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getActivationUrl(@Query("loanAppId") String loanAppId,
                                                                        @Query("callbackUrl") String callbackUrl);

    /**
     * 预绑卡 开户
     */
    @GET("api/v2/borrower/deposit/account-application")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getApplicationUrl(@Query("realName") String name,
                                                                         @Query("ssn") String ssn,
                                                                         @Query("loanAppId") String loanAppId,
                                                                         @Query("callbackUrl") String callbackUrl);

    /**
     * 开通免密授权
     */
    @GET("api/v2/borrower/deposit/authorization-activation")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getAuthorizationUrl(@Query("loanAppId") String loanAppId,
                                                                           @Query("callbackUrl") String callbackUrl);

    /**
     * 取消免密授权
     */
    @POST("api/v2/borrower/deposit/authorization-cancel")
    Flowable<Result<ContentWrapper<BooleanEntity>>> cancelAuthorization();

    /**
     * 重置交易密码
     */
    @GET("api/v2/borrower/deposit/tradekey-reset")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getPasswordUrl(@Query("callbackUrl") String callbackUrl);

    /**
     * 直连验证码修改预留手机号
     */
    @GET("api/v2/borrower/deposit/payment/account-reserved-phone-modification")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getPhoneModificationUrl(@Query("callbackUrl") String callbackUrl);

    /**
     * 查询存管户状态
     */
    @GET("api/v2/borrower/deposit/status")
    Flowable<Result<ContentWrapper<DepositStatusEntity>>> queryDepositStatus();

    /**
     * 重新绑卡
     */
    @GET("api/v2/borrower/deposit/payment/account-rebind")
    Flowable<Result<ContentWrapper<DepositUrlEntity>>> getRebindUrl(@Query("loanAppId") String loanAppId,
                                                                    @Query("callbackUrl") String callbackUrl);
}
