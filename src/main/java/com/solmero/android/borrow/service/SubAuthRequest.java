/*
 * Declares the bank-statement authorisation calls plus a credit-card lookup, each yielding one
 * Result with a ContentWrapper-parsed entity. Every bank call puts the organization code in the
 * path. One reads the bank's login form, and one posts the filled form for a loanAppId. The
 * wait-task and status calls then address a task by taskId, and all three of these last calls
 * return BankExeAuthEntity.
 */
package com.solmero.android.borrow.service;

import com.solmero.android.borrow.service.entity.BankExeAuthEntity;
import com.solmero.android.borrow.service.entity.BankLoginFormEntity;
import com.solmero.android.borrow.service.entity.CreditCardInfoEntity;
import com.solmero.android.borrow.ui.auth.subauth.model.BankLoginModel;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * doBankAuth sends BankLoginModel as the request body through the client's converter, with
 * loanAppId in the query string. doBankAuthBySmsCode is form-encoded and sends smsCode and taskId
 * as fields, so a null smsCode is left out of the form. The organization code is percent-encoded
 * before substitution, so a slash inside it does not split the path.
 */
public interface SubAuthRequest {

    /**
     * 请求银行信息
     *
     * @param orgnization 银行代码
     * @return 银行登录表单信息
     */
    @GET("api/v2/authorizations/bank-statement/support-banks/{organizationId}")
    Flowable<Result<ContentWrapper<BankLoginFormEntity>>> requestBankLoginType(@Path("organizationId") String orgnization);

    /**
     * 提交认证信息(爬虫拿验证码的方式)
     *
     * @param body 认证的表单内容
     * @return 认证结果
     */
    @POST("api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth")
    Flowable<Result<ContentWrapper<BankExeAuthEntity>>> doBankAuth(@Path("organizationId") String orgnization, @Query("loanAppId") long loanAppId, @Body BankLoginModel body);


    /**
     * 查询信用卡信息 【换额度】
     *
     * @param creditCardNo 信用卡号码
     * @return 信用卡信息
     */
    @GET("api/v2/lendingchannel/creditcard/validation")
    Flowable<Result<ContentWrapper<CreditCardInfoEntity>>> queryCreditCardInfo(@Query("creditCardNo") String creditCardNo);

    /**
     * 提交验证码爬取结果
     *
     * @param orgnization 银行代码
     * @param smsCode     短信验证码
     * @param taskId      任务 id
     * @return 验证码爬取结果
     */
    @FormUrlEncoded
    @POST("api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth/wait-task")
    Flowable<Result<ContentWrapper<BankExeAuthEntity>>> doBankAuthBySmsCode(@Path("organizationId") String orgnization, @Field("smsCode") String smsCode, @Field("taskId") String taskId);

    /**
     * 查询认证结果
     *
     * @param orgnization 银行代码
     * @param taskId      任务 id
     */
    @GET("api/v2/authorizations/bank-statement/support-banks/{organizationId}/auth/status")
    Flowable<Result<ContentWrapper<BankExeAuthEntity>>> queryBankAuthStatus(@Path("organizationId") String orgnization, @Query("taskId") String taskId);
}
