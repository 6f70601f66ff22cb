/*
 * Declares the credit-limit increase calls as Retrofit methods. Each emits one Result holding
 * either the ContentWrapper-parsed reply or the transport error. Every path starts with a slash,
 * so it replaces any path in the base URL instead of extending it. requestIncreaseCreditItems and
 * submitIncreaseCredit send the same loanAppId and process pair: the first as query parameters on
 * a GET, the second as form fields on a POST. submitCreditCenter carries a captcha field, and
 * requestCreditCenterCaptcha is the call here that returns captcha data.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.AuthItemEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.CreditCenterCaptchaEntity;
import com.solmero.android.borrow.service.entity.CreditCenterEntity;
import com.solmero.android.borrow.service.entity.ECommerceEntity;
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
 * requestIncreaseCreditItems reads the same loanapp/process/conditions path as
 * SignRequest.queryConditions, but it uses the host-root form of the path and parses the reply
 * into AuthItemEntity. requestCreditCenterCaptcha has no parameters and is posted with an empty
 * body. In the form-encoded submits, a long loanId is written as decimal text, so 1234 becomes
 * loanId=1234. A null String such as picCaptcha is dropped from the form rather than sent empty.
 * fetchEcommerceMsgCode sends the caller's RequestBody as JSON, so its content must already be
 * serialised.
 */
public interface IncreaseCreditAuthRequest {

    /**
     * 请求额度提升项
     *
     * @param loanAppId app id
     * @return 当前的item
     */
    @GET("/api/v2/borrower/loanapp/process/conditions")
    Flowable<Result<ContentWrapper<AuthItemEntity>>> requestIncreaseCreditItems(@Query("loanAppId") long loanAppId, @Query("process") String process);

    /**
     * 请求信用卡中心验证码
     *
     * @return 验证码数据
     */
    @POST("/api/v2/borrower/creditcenter/captchav1")
    Flowable<Result<ContentWrapper<CreditCenterCaptchaEntity>>> requestCreditCenterCaptcha();

    /**
     * 提交信用卡中心验证码
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/creditcenter/authorizationv1")
    Flowable<Result<ContentWrapper<CreditCenterEntity>>> submitCreditCenter(@Field("username") String account,
                                                                            @Field("password") String password,
                                                                            @Field("captcha") String captcha,
                                                                            @Field("authenticationCode") String authenticationCode,
                                                                            @Field("loanId") long loanId);

    /**
     * 提交自营电商
     *
     * @param website     电商网站
     * @param account     账号
     * @param password    密码
     * @param loanId      额度产生的校对数据，loan app id
     * @param msgCaptcha  短信验证码
     * @param picCaptcha  图片验证码
     * @return 验证结果
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/ecommercewebsite/authconfirmation")
    Flowable<Result<ContentWrapper<ECommerceEntity>>> submitECommerce(@Field("website") String website,
                                                                      @Field("account") String account,
                                                                      @Field("password") String password,
                                                                      @Field("loanId") long loanId,
                                                                      @Field("msgCaptcha") String msgCaptcha,
                                                                      @Field("picCaptcha") String picCaptcha);

    /**
     * 请求获取自营电商验证码
     */
    @Headers({"Content-Type: application/json"})
    @POST("/api/v2/borrower/ecommercewebsite/refetchmsgcode")
    Flowable<Result<ContentWrapper<BooleanEntity>>> fetchEcommerceMsgCode(@Body RequestBody body);

    /**
     * 提交用户进入额度审核中
     */
    @FormUrlEncoded
    @POST("/api/v2/borrower/loanapp/process/complete")
    Flowable<Result<ContentWrapper<BooleanEntity>>> submitIncreaseCredit(@Field("loanAppId") long loanAppId, @Field("process") String process);
}
