/*
 * Declares the Retrofit endpoints behind the borrower authorization steps: carrier account login
 * and password reset, commercial insurance, provident fund and social insurance authorizations,
 * face verification, a Taobao lookup after authorization, and final loan-application submission.
 * Each method returns a Flowable of Result, so network and HTTP failures come back as an emitted
 * Result carrying the error instead of an onError signal. The regional flows follow one pattern: a
 * cities call, then a form call keyed by regionCode, then a FieldMap submission of the filled
 * form. The carrier submit and confirmation calls target asynchronous-task endpoints, and
 * queryPhoneAuthStatus reads that task's status by loan id.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.ApplyResetPhoneServiceEntity;
import com.solmero.android.borrow.service.entity.AuthEntity;
import com.solmero.android.borrow.service.entity.AuthStatusEntity;
import com.solmero.android.borrow.service.entity.BooleanEntity;
import com.solmero.android.borrow.service.entity.CitiesEntity;
import com.solmero.android.borrow.service.entity.FaceResultEntity;
import com.solmero.android.borrow.service.entity.FormEntity;
import com.solmero.android.borrow.service.entity.PhoneServiceAuthEntity;
import com.solmero.android.borrow.service.entity.PhoneServiceAuthStatusEntity;
import com.solmero.android.borrow.service.entity.PhoneServiceSmsCodeEntity;
import com.solmero.android.borrow.service.entity.PolicyAuthorizationEntity;
import com.solmero.android.borrow.service.entity.PolicyCompanyEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AuthRequest {

    /**
     * 重设运营商密码
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/telecom/password/reset/application/v2")
    Flowable<Result<ContentWrapper<ApplyResetPhoneServiceEntity>>> applyResetPhoneServicePwd(
            @Field("phone") String phone,
            @Field("appId") long loanId);

    /**
     * 运营商认证, 输入验证码
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/telecom/confirmation/async")
    Flowable<Result<ContentWrapper<PhoneServiceAuthEntity>>> confirmPhoneServiceAuth(
            @Field("loanId") long loanId,
            @Field("picCaptcha") String picCaptcha,
            @Field("queryCode") String token,
            @Field("captcha") String smsCode);

    /**
     * 获取商业保险授权的网站
     */
    @GET("api/v2/authorizations/authorization-result")
    Flowable<Result<ContentWrapper<List<PolicyAuthorizationEntity>>>> policies(
            @Query("loanAppId") String loanId, @Query("creditSource") String creditSource);

    /**
     * 确认授权完成
     */
    @Headers("Content-Type: application/json")
    @POST("api/v2/authorizations/commercial-insurance/confirmations")
    Flowable<Result<ContentWrapper<EmptyEntity>>> policyAuthorized(@Query("loanAppId") long loanId,
            @Body RequestBody jsonBody);

    /**
     * 查询公积金授权列表
     */
    @GET("api/v2/borrower/housefund/cities")
    Flowable<Result<ContentWrapper<CitiesEntity>>> providentFundCities();

    /**
     * 获取公积金授权输入表格单
     */
    @GET("api/v2/borrower/housefund/loginform")
    Flowable<Result<ContentWrapper<FormEntity>>> providentFundForm(@Query("regionCode")
            String regionCode);

    /**
     * 提交公积金授权表格
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/housefund/authorization")
    Flowable<Result<ContentWrapper<EmptyEntity>>> providentFundAuthorization(
            @FieldMap Map<String, String> formParams);


    /**
     * 查询授权状态
     */
    @GET("api/v2/borrower/creditSource/{loanAppId}")
    Flowable<Result<ContentWrapper<AuthStatusEntity>>> queryAuthStatus(
            @Path("loanAppId") long loanId);

    /**
     * 查询运营商认证运行状态
     */
    @GET("api/v2/borrower/telecom/async_task/status")
    Flowable<Result<ContentWrapper<PhoneServiceAuthStatusEntity>>> queryPhoneAuthStatus(
            @Query("loanId") long loanId);

    /**
     * 重设运营商登陆密码, 发送验证码
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/telecom/password/reset/sms/v2")
    Flowable<Result<ContentWrapper<EmptyEntity>>> sendResetPhoneServicePwd(
            @Field("token") String token,
            @Field("website") String website,
            @Field("phone") String phone);

    /**
     * 重设运营商密码
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/telecom/password/reset/v2")
    Flowable<Result<ContentWrapper<EmptyEntity>>> resetPhoneServicePwd(
            @Field("token") String token,
            @Field("website") String website,
            @Field("phone") String phone,
            @Field("password") String newPhoneServicePwd,
            @Field("captcha") String smsCode);

    /**
     * 请求运营商认证, 发送图片验证码.如果需要的话
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/telecom/captcha/v2")
    Flowable<Result<ContentWrapper<PhoneServiceSmsCodeEntity>>> sendPhoneServiceSmsCode(
            @Field("phone") String phone,
            @Field("password") String phoneServicePwd,
            @Field("website") String website,
            @Field("token") String requestToken);

    /**
     * 提交授权信息
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/socialinsurance/authorization")
    Flowable<Result<ContentWrapper<EmptyEntity>>> socialSecurityAuthorization(
            @FieldMap Map<String, String> formParams);


    /**
     * 社保授权支持的地区
     */
    @GET("api/v2/borrower/socialinsurance/cities")
    Flowable<Result<ContentWrapper<CitiesEntity>>> socialSecurityCities();

    /**
     * 社保授权登陆时的录入表
     */
    @GET("api/v2/borrower/socialinsurance/loginform")
    Flowable<Result<ContentWrapper<FormEntity>>> socialSecurityForm(@Query("regionCode")
            String regionCode);

    /**
     * 提交运营商信息
     */
    @Headers("Content-Type: application/json")
    @POST("api/v2/borrower/telecom/async/submit")
    Flowable<Result<ContentWrapper<PhoneServiceAuthEntity>>> submitAuthPhoneService(
            @Body RequestBody json);

    /**
     * Submits the loan application whose id is placed in the path. The long is written in decimal,
     * so 123 yields api/v2/borrower/loanapp/123/submit. configCode and appStoreChannel go as form
     * fields, and either one is omitted from the body when null.
     */
    @FormUrlEncoded
    @POST("api/v2/borrower/loanapp/{loanId}/submit")
    Flowable<Result<ContentWrapper<BooleanEntity>>> submitLoanApply(
            @Path("loanId") long loanId,
            @Field("configCode") String borrowerConfig,
            @Field("appStoreChannel") String channel);

    /**
     * 查询支持的商业保险授权的公司
     */
    @GET("api/v2/authorizations/commercial-insurance/support-websites")
    Flowable<Result<ContentWrapper<List<PolicyCompanyEntity>>>> supportPoliciesCompany();

    /**
     * FacePlusPlus face verification
     */
    @Multipart
    @POST("api/v2/borrower/identity/verify/faceplusplus")
    Flowable<Result<ContentWrapper<FaceResultEntity>>> verifyFacePlus(@Part("delta")
            String faceDelta,
            @Part MultipartBody.Part image);

    /**
     * 授权后淘宝查询
     */
    @POST("/api/v2/authorizations/moxie-taobao")
    Flowable<Result<ContentWrapper<AuthEntity>>> requestTaobaoAuthorization(
            @Query("taskId") String taskId, @Query("loanAppId") long loanId);
}
